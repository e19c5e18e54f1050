package com.pelmevia.kfgj;

import java.io.IOException;

import backend.Backend;

/**
 * The backend replacement (stubs/backend) that the app's tests talk to: started once, on the port
 * given by the test.backend.port property, where kfgj.baseurl (BaseApi.BASEURL) and the ECG library's
 * ecg.* URLs point, with the ECG monitor's socket on ecg.socket.port. Its state
 * is kept for the whole test run, so each test makes its own accounts.
 */
public final class TestBackend {
    private static Backend backend;

    private TestBackend() {
    }

    public static synchronized Backend get() {
        if (backend == null) {
            try {
                Backend started = new Backend();
                started.start(Integer.getInteger("test.backend.port"));
                started.ecg.listen(Integer.getInteger("ecg.socket.port"));
                backend = started;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return backend;
    }
}
