// Stand-in for the host's signed-in cloud account (com.dvo.cookn.sync.model): the account that
// SyncService.findActiveCloudAccount returns once a test has set one.
package com.dvo.cookn.sync.model;

public class CloudAccount {

	private final String accountId;
	private final String firstName;
	private final String lastName;
	private final String emailAddress;

	public CloudAccount(String accountId, String firstName, String lastName, String emailAddress) {
		this.accountId = accountId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.emailAddress = emailAddress;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmailAddress() {
		return emailAddress;
	}
}
