/*
 * Wraps one zip4j ZipFile for a single archive path. setPassword stores the password both here and
 * in the ZipFile; reads use the ZipFile's copy, and every add builds fresh parameters from the
 * stored one. Call setPassword before adding entries, since each add reads the password at that
 * moment, and call close when done.
 */
package zip;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.IOException;

/**
 * A backup archive: a zip file that is written with, or opened with, one password (AES-256 when a
 * password is set).
 */
public class ZipArchive {

    private final ZipFile zipFile;
    /**
     * Null means entries are added without encryption; parameters() checks only this field.
     */
    private String password;

    public ZipArchive(File file) {
        this.zipFile = new ZipFile(file);
    }

    public boolean isEncrypted() throws ZipException {
        return zipFile.isEncrypted();
    }

    public void setPassword(String password) {
        this.password = password;
        // A null password is passed on as null, clearing any earlier one instead of failing on
        // toCharArray.
        zipFile.setPassword(password == null ? null : password.toCharArray());
    }

    public void extractAll(String destinationPath) throws ZipException {
        zipFile.extractAll(destinationPath);
    }

    private ZipParameters parameters() {
        ZipParameters parameters = new ZipParameters();
        if (password != null) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
            parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        }
        return parameters;
    }

    /**
     * Adds the folder with everything under it, as an entry named after the folder.
     */
    public void addFolder(File folder) throws ZipException {
        zipFile.addFolder(folder, parameters());
    }

    /**
     * Adds a file under the given path inside the archive, e.g. "file/notes".
     */
    public void addFile(File file, String nameInArchive) throws ZipException {
        ZipParameters parameters = parameters();
        // Set after parameters() so the entry is named nameInArchive instead of after the source
        // file.
        parameters.setFileNameInZip(nameInArchive);
        zipFile.addFile(file, parameters);
    }

    public File getFile() {
        return zipFile.getFile();
    }

    public void close() throws IOException {
        zipFile.close();
    }
}
