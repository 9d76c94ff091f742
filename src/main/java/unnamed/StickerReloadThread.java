/*
 * A named thread whose run only calls manager.loadStickers. Like any Thread it can be started
 * once, and it runs once.
 */
package unnamed;

/**
 * Reads the sticker catalogue again off the main thread.
 */
class StickerReloadThread extends Thread {
    private final CloudStoreManager manager;

    StickerReloadThread(CloudStoreManager manager) {
        super("StickerReloadThread");
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.loadStickers();
    }
}
