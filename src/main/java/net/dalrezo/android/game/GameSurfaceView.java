/*
 * Tracks whether the surface currently exists through the holder callbacks, which are registered
 * in the constructor. It also forwards real bounds changes to GameController when the host uses
 * fixed-size surfaces.
 */
package net.dalrezo.android.game;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public static final String TAG = GameSurfaceView.class.getSimpleName();

    private boolean surfaceReady = false;

    private GameController owner;
    private int right;
    private int bottom;
    private int left;
    private int top;

    public GameSurfaceView(GameController owner) {
        super(owner.getContext());
        this.owner = owner;
        getHolder().addCallback(this);
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        owner.getHost().log(TAG, "surfaceChanged " + format + "," + width + "," + height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        owner.getHost().log(TAG, "surfaceCreated");
        // The flag is changed while holding the holder's monitor, so code that locks the same
        // holder sees consistent values.
        synchronized (holder) {
            surfaceReady = true;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        owner.getHost().log(TAG, "surfaceDestroyed");
        synchronized (holder) {
            surfaceReady = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds start at 0, so the first layout counts as a change unless it is empty. The bounds
        // are stored whether or not the controller is notified.
        if (this.right != right || this.bottom != bottom || this.left != left || this.top != top) {
            if (owner.getHost().isFixedSizeSurface()) {
                GameController.onSurfaceLayoutChanged(this);
            }
            this.right = right;
            this.bottom = bottom;
            this.left = left;
            this.top = top;
        }
    }

}
