package com.velletra.story;

import java.security.Permission;

/**
 * Turns System.exit into a SecurityException, so that a test can see the game exit. It lives
 * outside the packages that Robolectric instruments, whose calls would check it again.
 */
public class ExitTrap extends SecurityManager {
	/** Runs action and returns the status it exited with, or null when it did not exit. */
	public static Integer exitStatus(Runnable action) {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new ExitTrap());
		try {
			action.run();
			return null;
		} catch (SecurityException e) {
			return Integer.valueOf(e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
	}

	@Override
	public void checkPermission(Permission perm) {
	}

	@Override
	public void checkExit(int status) {
		throw new SecurityException(String.valueOf(status));
	}
}
