/*
 * Runs a wrapped task under an authenticated token for the system services user. Whatever service
 * token was current before is then put back, even if the task throws.
 */
package com.elnovio.testharness.datagen.perf;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.context.ServiceToken;

import gw.pl.persistence.core.Key;

public class SuperUserRunnable implements Runnable {

    private final Runnable _runnable;

    public SuperUserRunnable(Runnable runnable) {
        _runnable = runnable;
    }

    @Override
    public void run() {
        ServiceToken oldToken = PLDependencies.getCommonDependencies().getServiceToken();
        try {
            authenticateAsSuperUser();
            _runnable.run();
        } finally {
            // Restoring in finally also covers a failure inside authenticateAsSuperUser, so the
            // caller's token is not left replaced.
            PLDependencies.getCommonDependencies().setServiceToken(oldToken);
        }
    }

    private void authenticateAsSuperUser() {
        Key sysUserId = PLDependencies.getSuperUserIdentifier().getSystemServicesUserId();
        ServiceToken authenticatedToken = PLDependencies.getServiceTokenManager().createAuthenticatedToken(sysUserId);
        PLDependencies.getCommonDependencies().setServiceToken(authenticatedToken);
    }
}
