// Stand-in for the host's service factory (com.dvo.cookn.core.service): one instance handing out
// the sign-in (sync) service and the social service.
package com.dvo.cookn.core.service;

public class ServiceFactory {

	private static final ServiceFactory INSTANCE = new ServiceFactory();

	private final SyncService syncService = new SyncService();
	private final SocialService socialService = new SocialService();

	private ServiceFactory() {
	}

	public static ServiceFactory getInstance() {
		return INSTANCE;
	}

	public SyncService getSyncService() {
		return syncService;
	}

	public SocialService getSocialService() {
		return socialService;
	}
}
