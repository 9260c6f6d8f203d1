/*
 * Holds only the delegate interface through which request answers and failures come back, and the
 * exception type for failed transfers. It does no sending itself.
 */
package ru.pelraro.mrgservice;

public final class MRGSTransferManager {
    private MRGSTransferManager() { }

    /**
     * Receives the answers to queued requests; sendingParams holds {GET: {action, ...}}.
     */
    public interface MRGSTransferManagerDelegate {
        void uploadFinished(String loadData, MRGSMap sendingParams);

        void uploadFailed(MRGSMap requestData, String info, MRGSMap sendingParams);
    }

    public static class MRGSTransferException extends Exception {
        public MRGSTransferException(String message) {
            super(message);
        }
    }
}
