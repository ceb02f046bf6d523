// Stand-in for the host's sync (sign-in) service (com.dvo.cookn.core.service): nobody is signed in
// unless a test's own call sets an account.
package com.dvo.cookn.core.service;

import com.dvo.cookn.sync.model.CloudAccount;

public class SyncService {

	private CloudAccount activeAccount;

	public CloudAccount findActiveCloudAccount() {
		return activeAccount;
	}

	/**
	 * Signs the account in; null signs out.
	 */
	public void setActiveCloudAccount(CloudAccount account) {
		activeAccount = account;
	}
}
