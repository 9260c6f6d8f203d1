package ru.pelraro.mrgservice;

public final class MRGSUsers {
    private static final MRGSUsers instance = new MRGSUsers();
    private volatile String currentUserId;

    private MRGSUsers() { }

    public static MRGSUsers instance() {
        return instance;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * The app names its current user; events and metrics carry it as userId.
     */
    public void setCurrentUserId(String userId) {
        currentUserId = userId;
    }
}
