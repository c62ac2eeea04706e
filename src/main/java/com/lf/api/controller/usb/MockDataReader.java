package com.lf.api.controller.usb;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Reads protocol data and paces it by the recorded time stamps.
 */
public class MockDataReader extends DeviceReaderWriter {

    /**
     * Record time stamps are offsets from this moment, which is set when the reader is
     * constructed.
     */
    private long startTime = System.currentTimeMillis();

    public MockDataReader(FileInputStream dataSource, FileOutputStream sink) {
        super(dataSource, sink);
    }

    /**
     * Delays the next call until enough time has passed since the last data time stamp to
     * meet the criteria
     * {@inheritDoc}
     */
    @Override
    public List<FitnessData> getAvailableFitnessData(int limit) {
        List<FitnessData> data = super.getAvailableFitnessData(limit);
        if(data.size()>0) {
            FitnessData lastItem = data.get(data.size()-1);
            // Example: last item at 2 min 30 s is due at startTime + 150000 ms. If 100000 ms have
            // passed, the reader sleeps 50000 ms.
            long delayTime = startTime + (lastItem.getDurationMin() * 60000)
                    + (lastItem.getDurationSec() * 1000)
                    - System.currentTimeMillis();

            // Data that is already due is returned without waiting.
            if(delayTime > 0) {
                try {
                    Thread.sleep(delayTime);
                } catch (InterruptedException e) {
                    // Interruption just ends the delay early
                }
            }
        }


        return data;
    }
}
