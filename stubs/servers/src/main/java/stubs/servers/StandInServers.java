// Stands in for the outside servers the plug-in talks to, on 127.0.0.1: the Zen Direct and
// order-log web endpoints (ZenDirectEndpoints) and the FTP upload server (UploadFtpServer).
// Usage: StandInServers <dataDir> <httpPort> <ftpPort>; runs until killed.
package stubs.servers;

import java.io.File;

public class StandInServers {

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: StandInServers <dataDir> <httpPort> <ftpPort>");
			System.exit(2);
		}
		File dataDir = new File(args[0]).getAbsoluteFile();
		try {
			new ZenDirectEndpoints(dataDir).start(Integer.parseInt(args[1]));
			UploadFtpServer.start(new File(dataDir, "ftp"), Integer.parseInt(args[2]));
		} catch (Exception e) {
			// the server already started would otherwise keep the program running
			e.printStackTrace();
			System.exit(1);
		}
		System.out.println("stand-ins ready");
		System.out.flush();
		Thread.currentThread().join();
	}
}
