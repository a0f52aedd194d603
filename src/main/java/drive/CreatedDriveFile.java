/*
 * Immutable pair of the Drive id and name returned after DriveApi.createFolder makes a folder;
 * both are set once in the constructor.
 */
package drive;

/**
 * The id and name of a file or folder that DriveApi has just created on Drive.
 */
public class CreatedDriveFile {

    private final String id;
    private final String name;

    public CreatedDriveFile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
