/*
 * Supplies the current time from the service's server time when that is positive, otherwise from
 * the local clock via MRGS.timeUnix.
 */
package ru.pelraro.mrgservice.advertising.history;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.utils.optional.Supplier;

class CurrentTimeProvider implements Supplier<Integer> {
    @Override
    public Integer get() {
        MRGService instance = MRGService.instance();
        return instance.getServerTime() > 0
                ? instance.getServerTime()
                : MRGS.timeUnix();
    }
}
