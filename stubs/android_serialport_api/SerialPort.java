// Stand-in for the serial-port library. A port named /dev/tty... opens as a pair of named pipes (made with mkfifo)
// whose far ends the ID-card reader stand-in, idcardsim.IdReader, holds: its streams are a real FileInputStream and
// FileOutputStream, as on a device. Any other name fails as a missing port does.
package android_serialport_api;

import idcardsim.IdReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class SerialPort {
    private final FileInputStream in;
    private final FileOutputStream out;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        if (!device.getPath().startsWith("/dev/tty")) {
            throw new IOException("no serial port " + device);
        }
        File dir = Files.createTempDirectory("tty").toFile();
        File tx = new File(dir, "tx"), rx = new File(dir, "rx");
        try {
            if (new ProcessBuilder("mkfifo", tx.getPath(), rx.getPath()).start().waitFor() != 0) {
                throw new IOException("mkfifo failed");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        IdReader.wire(tx, rx, baudrate);
        out = new FileOutputStream(tx);
        in = new FileInputStream(rx);
        tx.delete();
        rx.delete();
        dir.delete();
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void close() {
        try {
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
