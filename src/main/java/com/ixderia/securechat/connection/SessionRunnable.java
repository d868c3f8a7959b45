/*
 * Runnable that, when run, calls AsmackModel.runSession with the model and pool id captured at
 * creation.
 */
package com.ixderia.securechat.connection;

final class SessionRunnable implements Runnable
{
	private final AsmackModel model;
	private final String poolId;

	private SessionRunnable(AsmackModel asmackModel, String poolId)
	{
		this.model = asmackModel;
		this.poolId = poolId;
	}

	public static Runnable create(AsmackModel asmackModel, String poolId)
	{
		return new SessionRunnable(asmackModel, poolId);
	}

	@Override
	public void run()
	{
		// The session call runs on whichever thread executes this Runnable, not on the thread that
		// created it.
		AsmackModel.runSession(this.model, this.poolId);
	}
}
