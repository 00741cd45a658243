package org.ZALNENOR.MainFunction;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.ZALNENOR.JsonFormat.GetConfigurationResponse;

/**
 * Starts the charge point: writes the device files that are missing, connects to the central
 * system, starts the heartbeat, the pipe reader and the BootNotification, and sends BootNotification
 * again whenever a Pending or Rejected reply asks for it.
 */
public class Main {
    public static void main(String[] args) throws IOException, InterruptedException {
        if (!new File(ThreadPool.getConfigurationPath()).exists()) {
            GetConfigurationResponse configuration = new GetConfigurationResponse();
            configuration.setConfigurationKey(Init.initConfigurationKey());
            write(ThreadPool.getConfigurationPath(), new Gson().toJson(configuration));
        }
        if (!new File(ThreadPool.getStatusNotification()).exists())
            write(ThreadPool.getStatusNotification(), new Gson().toJson(Init.initStatusNotification()));

        ThreadPool.getC().connectBlocking();
        ThreadPool.Heartbeat().start();
        ThreadPool.PipeRequest().start();
        ThreadPool.BootNotification().start();
        while (true) {
            Thread.sleep(1000);
            if (ThreadPool.getBootNotificationFlag() == 1) {
                ThreadPool.setBootNotificationFlag(0);
                ThreadPool.BootNotification().start();
            }
        }
    }

    private static void write(String path, String json) throws IOException {
        try (FileWriter writer = new FileWriter(path)) {
            writer.write(json);
        }
    }
}
