package ru.pelraro.mrgservice;

import ru.pelraro.mrgservice.advertising.MRGSAdvertImpl;

final class MRGSAdvertisingFactory {
    private MRGSAdvertisingFactory() { }

    /**
     * Creates an advert and adds it to the module, whose index for it is its advertising id.
     */
    static MRGSAdvertImpl createMRGSAdvertising(boolean isTest) {
        MRGSAdvertImpl advert = new MRGSAdvertImpl();
        int id = MRGSAdvertisingModule.getInstance().addAdvertising(advert);
        MRGSLog.vp("MRGSAdvertisingFactory created advert " + id + (isTest ? " (test)" : ""));
        return advert;
    }
}
