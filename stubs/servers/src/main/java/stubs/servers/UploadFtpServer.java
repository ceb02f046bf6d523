// Stands in for the FTP upload server that ZenPrint.ftpUploadFile sends the guts and cover PDFs
// to: Apache FtpServer with that method's user, password and public_html/link folder, the files
// landing in <dataDir>/ftp/public_html/link.
package stubs.servers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class UploadFtpServer {

	static void start(File home, int port) throws Exception {
		Files.createDirectories(new File(home, "public_html/link").toPath());

		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress("127.0.0.1");
		data.setPassivePorts("40100-40109");
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager userManager = users.createUserManager();
		BaseUser user = new BaseUser();
		user.setName("FTP_USER");
		user.setPassword("FTP_PASSWORD");
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(List.of(new WritePermission()));
		userManager.save(user);

		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(userManager);
		factory.createServer().start();
	}
}
