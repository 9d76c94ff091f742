/*
 * Runnable that flushes the player held by a PlayerHolder, cast to PlayerController, when run.
 */
package unnamed;

class WorkerRunnable implements Runnable {
    final PlayerHolder holder;

    WorkerRunnable(PlayerHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        ((PlayerController)holder.player).flush();
    }
}
