/*
 * Drives the game loop on its own thread: each pass locks the surface canvas, has GameViewCanvas
 * draw and then run logic, and sleeps for whatever remains of Tools.iSleepTime. For example, if
 * that were 30 ms and the work took 12, it sleeps 18. Clearing bThreadFlag ends the loop after the
 * current pass.
 */
package cn.solrelin.entertainment.tribalhero.view;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import cn.solrelin.entertainment.tribalhero.utils.Tools;

public class CanvasThread extends Thread
{
	private SurfaceHolder mHolder;

	private GameViewCanvas gameViewCanvas;

	public volatile boolean bThreadFlag;

	public CanvasThread(SurfaceHolder mHolder, GameViewCanvas gameViewCanvas)
	{
		this.mHolder = mHolder;
		this.gameViewCanvas = gameViewCanvas;

		this.bThreadFlag = true;
	}

	public void run()
	{
		Canvas tempCanvas = null;
		long lDrawTime = 0;

		while (bThreadFlag)
		{
			try
			{
				tempCanvas = mHolder.lockCanvas(null);

				lDrawTime = System.currentTimeMillis();

				this.gameViewCanvas.draw(tempCanvas);
				this.gameViewCanvas.logic();

				lDrawTime = System.currentTimeMillis() - lDrawTime;

				if (lDrawTime < Tools.iSleepTime)
				{
					Thread.sleep(Tools.iSleepTime - (int) lDrawTime);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Posting in finally hands the canvas back even when a pass throws.
				if (tempCanvas != null)
				{
					mHolder.unlockCanvasAndPost(tempCanvas);
				}
			}
		}
		super.run();
	}
}
