package app.callbacks;

import callbacks.DriveController;

/**
 * The vault activity's side of the Drive account: it keeps the sign-in state that the backup
 * screens read through DriveController.
 */
public interface DriveAccountListener extends DriveController {
}
