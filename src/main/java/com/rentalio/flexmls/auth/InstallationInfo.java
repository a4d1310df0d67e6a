package com.rentalio.flexmls.auth;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Random id made once per installation. It is kept in a private file, so it changes only when the
 * app is reinstalled or its data is cleared.
 */
public class InstallationInfo {
    private static final String INSTALLATION = "INSTALLATION";
    private static String id = null;

    public synchronized static String id(Context context) {
        if (id == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    FileOutputStream out = new FileOutputStream(installation);
                    try {
                        out.write(UUID.randomUUID().toString().getBytes());
                    } finally {
                        out.close();
                    }
                }
                RandomAccessFile f = new RandomAccessFile(installation, "r");
                byte[] bytes = new byte[(int) f.length()];
                f.readFully(bytes);
                f.close();
                id = new String(bytes);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return id;
    }
}
