package net.torvaria.emp.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Helper class to persist Serializable objects as files.
 */
public class FilePersister {
    private final String fileName;

    /**
     * Create a new instance
     *
     * @param fileName the fully qualified file name to be used for reading
     *                 and writing to file.
     */
    public FilePersister(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Writes the passed-in data to fileName
     *
     * @param data The data to be persisted.
     * @throws java.io.IOException if an exception occurs during writing
     */
    public void persist(Serializable data) throws IOException {
        // Opening the stream replaces any existing file; every object reachable from data must be
        // Serializable.
        FileOutputStream fileOut = new FileOutputStream(fileName);
        try {
            ObjectOutputStream out = new ObjectOutputStream(fileOut);

            out.writeObject(data);
            // Closing also flushes buffered bytes to the file.
            out.close();
        } finally {
            fileOut.close();
        }
    }


    /**
     * Read data from fileName
     *
     * @return Object data. The caller should cast to the expected type.
     * @throws java.io.IOException            if error during file read (such as file not found).
     * @throws java.lang.ClassNotFoundException if the class of the stored Object can not be found.
     */
    public <T> T retrieve() throws IOException, ClassNotFoundException {
        FileInputStream fileIn = new FileInputStream(fileName);
        Object response;
        try {
            ObjectInputStream in = new ObjectInputStream(fileIn);
            response = in.readObject();

            in.close();
        } finally {
            fileIn.close();
        }

        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller uses
        // the result.
        return (T) response;
    }
}
