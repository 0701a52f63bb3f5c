package com.ixnevex.android.framework.filetransfer;

import android.util.Log;
import android.util.SparseArray;

import com.ixnevex.android.framework.capptain.Analytics;
import com.ixnevex.android.framework.core.IxnevexService;
import com.ixnevex.android.framework.core.ServiceDescription;
import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.framework.utilities.io.UtilIO;
import com.ixnevex.android.framework.utilities.list.ArrayInteger;
import com.ixnevex.android.transport.ConnectionInformation;
import com.ixnevex.android.transport.MIMMPCommand;
import com.ixnevex.android.transport.Parameter;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;

/**
 * Interact with the file transfer object and manage it.
 *
 * To see how file transfers work, see the
 * {@link FileTransfer} documentation.
 */
public final class FileTransferManager {

    /**
     * The Android folder which will be store all temporary data.
     *
     */
    public static final transient String TEMP_DIRECTORY = "temporary";

    /**
     * The no rotation value for file transfer rotation.
     *
     */
    public static final transient int ROTATE_TYPE_0 = 0;

    /**
     * The 90 degree rotation value for file transfer rotation.
     *
     */
    public static final transient int ROTATE_TYPE_1 = 90;

    /**
     * The 180 degree rotation value for file transfer rotation.
     *
     */
    public static final transient int ROTATE_TYPE_2 = 180;

    /**
     * The 270 degree rotation value for file transfer rotation.
     *
     */
    public static final transient int ROTATE_TYPE_3 = 270;

    /**
     * Value that identifies the directory to delete.
     *
     */
    public static final transient int DELETE_DIRECTORY_ID = 56026;

    private static final transient String TAG = "FileTransferManager";

    /**
     * Null until initialize runs and again after destroy; getFileTransferManager returns null at
     * those times.
     */
    private static transient FileTransferManager MANAGER = null;

    /**
     * Track exception thrown and trying avoid new one by reducing
     * the data chunk size.
     *
     * @see #uploadAPartFile(FileTransfer)
     */
    private transient boolean memoryError = false;

    /**
     * Keyed by transferId. Download keys are server ids, and upload keys come from the local
     * counter in FileTransfer.
     */
    private final transient SparseArray<FileTransfer> transfers = new SparseArray<FileTransfer>();

    /**
     * Holds every id passed to removeFileTransfer: finished, failed and canceled alike.
     * fileAvailableEvent uses it to avoid restarting them.
     */
    private final transient ArrayInteger canceledFileTransfer = new ArrayInteger(10);

    private FileTransferManager() {
        super();
    }

    /**
     * Initializing the manager.
     */
    public static final void initialize() {
        // Repeated calls keep the existing instance.
        if (MANAGER == null) {
            MANAGER = new FileTransferManager();
        }
    }

    /**
     * Returns the unic instance of the file transfer manager.
     *
     * @return the unic instance of the file transfer manager.
     */
    public static final FileTransferManager getFileTransferManager() {
        return MANAGER;
    }

    /**
     * Downloads the file transfer.
     * Unless the service is of type 2 and the file transfer is already
     * registered, we ask the proxy to send the file.
     *
     * @param fileTransfer
     *            the file transfer which be downloaded.
     */
    public final void download(final FileTransfer fileTransfer) {
        assert null != fileTransfer : "File transfer parameter must not be null";

        // For service type 2, a transfer that is already registered is not requested again. Other
        // types resend the request on every call, starting from the current offset.
        if (2 != fileTransfer.service.serviceType || this.transfers.get(fileTransfer.transferId) == null) {
            //we ask the proxy to send the file transfer
            Proxy.PROXY.sendCommand(fileTransfer.service, new MIMMPCommand(
                    FileTransferCommand.FileDownloadCommand,
                    Parameter.createIntegerParameter(fileTransfer.transferId),
                    Parameter.createIntegerParameter(fileTransfer.offset),
                    Parameter.createStringParameter(fileTransfer.contentType),
                    Parameter.createIntegerParameter(fileTransfer.width),
                    Parameter.createIntegerParameter(fileTransfer.height)
            ));
            //we add the file transfer in the list of file transfer
            this.transfers.put(fileTransfer.transferId, fileTransfer);
        }
    }

    /**
     * Processes the event for downloading a file transfer.
     * If it's the end of the download, we acknowledge it and we
     * inform the listener of the file transfer.
     *
     * @param event
     *            the event for the downloading of a file transfer.
     */
    public final void fileDownloadEvent(final MIMMPCommand event) {
        assert null != event : "Event parameter must not be null";

        final int uniqueServiceId;

        // When parameter 3 is present and nonzero, it names the transfer; otherwise parameter 0
        // does. Example: parameters [5, 0, data, 9] look up 9, and [5, 0, data] look up 5.
        if (event.parameterCount() > 3) {
            uniqueServiceId = event.obtainParameterValue(3, 0);
        } else {
            uniqueServiceId = 0;
        }

        final FileTransfer fileTransfer = this.transfers.get(0 != uniqueServiceId ? uniqueServiceId : event.obtainParameterValue(0, 0));
        if (fileTransfer != null) {
            // Parameter 1 is the offset of this chunk. When it differs from the local offset, the
            // download is requested again from the local offset.
            if (fileTransfer.offset != event.getParameter(1).obtainIntegerValue()) {
                //if an error has occurred, we start the same file download again
                download(fileTransfer);
            } else {
                // When present, parameter 4 replaces the length given at creation.
                if (event.parameterCount() > 4) {
                    fileTransfer.fileLength = event.getParameter(4).obtainIntegerValue();
                }
                //we write the byte array in a file
                try {
                    // Only the last path segment of the hash goes into the temp name, so folder
                    // parts in the server string do not become subfolders.
                    fileTransfer.file = UtilIO.writeInFile(Proxy.PROXY.serviceManager, FileTransferManager.TEMP_DIRECTORY
                            , String.format("temp_%s", lastPathSegment(fileTransfer.fileHash))
                            , fileTransfer.offset, fileTransfer.fileLength
                            , event.getParameter(2).obtainByteArrayValue());
                    // The offset comes from the file's real size on disk, not from adding the
                    // chunk size.
                    fileTransfer.offset = (int) fileTransfer.file.length();
                    // Using >= means a file that reaches or passes the expected length is done;
                    // with a length of 0 the first chunk ends the transfer.
                    if (fileTransfer.offset >= fileTransfer.fileLength) {
                        //if the file download is finished, we send to the proxy the Ack
                        //to notify it that the file download is correctly done
                        Proxy.PROXY.sendCommand(fileTransfer.service, new MIMMPCommand(
                                FileTransferCommand.AckDownloadCommand,
                                Parameter.createIntegerParameter(fileTransfer.transferId)
                        ));

                        //signal that the file download is finished to the listener
                        fileTransfer.fileTransferListener.fileTransferDone(fileTransfer);
                        //remove the file transfer from the list
                        removeFileTransfer(fileTransfer.transferId);
                    } else {
                        //signal the progress of the download to the listener
                        fileTransfer.fileTransferListener.fileTransferProgress(fileTransfer,
                                (float) fileTransfer.offset / (float) fileTransfer.fileLength);
                        //we ask the next window of the file
                        Proxy.PROXY.pollNow(fileTransfer.service);
                    }
                } catch (Exception e) {
                    //if an exception has occurred, the transfer has failed
                    //the temporary file is deleted
                    UtilIO.delete(fileTransfer.file);
                    //signal that the file download has failed to the listener
                    fileTransfer.fileTransferListener.fileTransferFailed(fileTransfer);
                    //remove the file transfer from the list of file transfer
                    removeFileTransfer(fileTransfer.transferId);
                    //ask the proxy to cancel the file transfer
                    Proxy.PROXY.sendCommand(fileTransfer.service, new MIMMPCommand(
                            FileTransferCommand.FileTransferCancelCommand
                            , Parameter.createIntegerParameter(fileTransfer.transferId)));
                    //set to null member of the file transfer
                    fileTransfer.destroy();
                }
            }
        }
    }

    /**
     * Removes a file transfer from the list of file transfer.
     * We add it also to a buffer which will remember the id of the
     * canceled file transfer.
     *
     * @param uniqueServiceId
     *            the unique service identification.
     */
    private final void removeFileTransfer(final int uniqueServiceId) {
        // The id is recorded even when the transfer finished normally, so a later
        // FileAvailableEvent for it is ignored.
        this.transfers.remove(uniqueServiceId);
        this.canceledFileTransfer.addInteger(uniqueServiceId);
    }

    /**
     * Returns the last segment of the given name, without any folder part.
     *
     * @param name
     *            the name received with the file transfer.
     * @return
     *         the last segment of the name.
     */
    private static String lastPathSegment(final String name) {
        // A null name stays null.
        if (null == name) {
            return null;
        }
        return new File(name).getName();
    }

    /**
     * Invites a service to append a file transfer. <br>
     * The progress of a file transfer initiate by this method must be
     * handle by the proxy.
     *
     * @param serviceDescription
     *            contains the description of the service.
     * @param file
     *            the file to transfer.
     * @param contactId
     *            the virtual id of the contact.
     * @param sessionId
     *            session handle by the proxy. It is used to identify uniquely
     *            an IM conversation.
     * @param fileTransferListener
     *            listener for file transfer events.
     * @return
     *         the file transfer object.
     */
    public final FileTransfer inviteFileTransfer(final ServiceDescription serviceDescription, final File file
            , final String contactId, final int sessionId, final FileTransferListener fileTransferListener) {
        // The invite sends fileHash while it still holds the file name. The transfer is registered
        // in NOT_STARTED state, so transferFile skips it until an accepted response starts it.
        assert null != file : "File parameter must not be null";
        assert null != serviceDescription : "Service description parameter must not be null";

        //we create a file transfer in upload mode
        final FileTransfer fileTransfer = FileTransfer.createUploadFileTransfer(serviceDescription, file, fileTransferListener);

        //we send a command to invite the other service to append
        Proxy.PROXY.sendCommand(fileTransfer.service, new MIMMPCommand(
                FileTransferCommand.IMFileTransferInviteCommand,
                Parameter.createIntegerParameter(fileTransfer.transferId),
                Parameter.createIntegerParameter(sessionId),
                Parameter.createStringParameter(fileTransfer.fileHash),
                Parameter.createStringParameter(fileTransfer.contentType),
                Parameter.createIntegerParameter(fileTransfer.fileLength)
        ));
        fileTransfer.contactId = contactId;
        //we add the file transfer to the list
        this.transfers.put(fileTransfer.transferId, fileTransfer);
        return fileTransfer;
    }

    /**
     * Processes the event to invite a service to append a file transfer.
     * We create a file transfer in download mode.
     *
     * @param event
     *            the event to invite a service to append a file transfer.
     */
    public final void inviteFileTransferEvent(final MIMMPCommand event) {
        assert null != event : "Event parameter must not be null";

        //we retrieve the listener to notify
        final IxnevexService service = Proxy.PROXY.getIxnevexService(event.serviceSessionID);
        if (service != null) {
            final FileTransferListener fileTransferListener;
            // Without a service listener, events go through the generic listener, which forwards
            // them to the service manager.
            if (null == service.getFileTransferListener()) {
                //no listener
                fileTransferListener = GenericFileTransferListener.LISTENER;
            } else {
                fileTransferListener = service.getFileTransferListener();
            }
            //we create the file transfer in download mode
            final FileTransfer fileTransfer = FileTransfer.createDownloadFileTransfer(service.getServicedDescription(),
                    event.obtainParameterValue(0, 0) //transferId
                    , event.obtainParameterValue(2, "") //filename
                    , event.obtainParameterValue(4, 0) //fileLength
                    , -1 //width
                    , -1 //height
                    , event.obtainParameterValue(3, "") //contentType
                    , fileTransferListener);
            // Registered before the listener hears of it, so a reply through
            // fileTransferInviteResponse can find it by id.
            this.transfers.put(fileTransfer.transferId, fileTransfer);
            //we add the contactId for inject the file transfer in the graphic layer
            fileTransfer.contactId = event.obtainParameterValue(1, "");
            //we notify that the file transfer is invite to appen with the listener
            fileTransferListener.fileTransferInviteAppend(fileTransfer);
        }
    }

    /**
     * Trashes the file transfer.
     *
     * @param fileTransfer
     *            the file transfer.
     */
    private final void trashFileTransfer(final FileTransfer fileTransfer) {
        assert null != fileTransfer : "File transfer parameter must not be null";
        // Ending job
        Analytics.getInstance().endJob("File_Transfer_duration");
        // Ends the analytics job and records the id as removed.
        removeFileTransfer(fileTransfer.transferId);
    }

    /**
     * Replies to a file transfer invitation.
     *
     * @param fileTransfer
     *            the file transfer which is accepted.
     * @param accept
     *            notifies if it's accepted or not.
     */
    public final void fileTransferInviteResponse(final FileTransfer fileTransfer, final boolean accept) {
        assert null != fileTransfer : "File transfer parameter must not be null";

        //send the response to the other service
        Proxy.PROXY.sendCommand(fileTransfer.service, new MIMMPCommand(
                FileTransferCommand.IMFileTransferInvitationResponseCommand,
                Parameter.createIntegerParameter(fileTransfer.transferId),
                Parameter.createBooleanParameter(accept)
        ));
        // On acceptance the transfer stays registered and unchanged here; only a refusal removes
        // it.
        if (!accept) {
            //if the reply is negative, we remove the file transfer
            trashFileTransfer(fileTransfer);
        }
    }

    /**
     * Processes the reply to invite a service to append a file transfer.
     *
     * @param event
     *            the reply of the invitation.
     */
    public final void fileTransferInviteResponseEvent(final MIMMPCommand event) {
        assert null != event : "Event parameter must not be null";

        //we get the file transfer identification
        final FileTransfer fileTransfer = this.transfers.get(event.getParameter(0).obtainIntegerValue());
        if (fileTransfer != null) {
            //we get the answer: "yes" or "no"
            final boolean accept = event.getParameter(1).obtainBooleanValue();
            //send the information to the listener
            fileTransfer.fileTransferListener.fileTransferInviteResponseAppend(fileTransfer, accept);

            // Once accepted, the upload starts, and transferFile sends its chunks afterwards.
            if (accept) {
                // Beginning of the job
            	Analytics.getInstance().startJob("File_Transfer_duration");
                initiateFileUpload(fileTransfer);
            } else {
                trashFileTransfer(fileTransfer);
            }
        }
    }

    /**
     * Initiates a file upload.
     *
     * @param serviceDescription
     *            contains the description of the service.
     * @param file
     *            the file to transfer.
     * @param fileTransferListener
     *            listener for file transfer events.
     * @return
     *         the file transfer object.
     */
    public final FileTransfer initiateFileUpload(final ServiceDescription serviceDescription
            , final File file, final FileTransferListener fileTransferListener) {
        return initiateFileUpload(serviceDescription, file, ROTATE_TYPE_0, fileTransferListener);
    }

    /**
     * Initiates a file upload.
     *
     * @param serviceDescription
     *            contains the description of the service.
     * @param file
     *            the file to transfer.
     * @param rotation the rotation of the image.
     * @param fileTransferListener
     *            listener for file transfer events.
     * @return
     *         the file transfer object.
     */
    public final FileTransfer initiateFileUpload(final ServiceDescription serviceDescription
            , final File file, final int rotation , final FileTransferListener fileTransferListener) {
        assert null != file : "File parameter must not be null";
        assert null != serviceDescription : "Service description parameter must not be null";

        final FileTransfer fileTransfer = FileTransfer.createUploadFileTransfer(serviceDescription
                                        , file, fileTransferListener);
        // Registered here and again in initiateFileUpload(FileTransfer, int); both calls use the
        // same key, so the entry is simply replaced.
        this.transfers.put(fileTransfer.transferId, fileTransfer);
        return initiateFileUpload(fileTransfer, rotation);
    }

    /**
     * Initiates a file upload.
     *
     * @param fileTransfer
     *            the file transfer to upload
     * @return
     *         the file transfer object.
     */
    public final FileTransfer initiateFileUpload(final FileTransfer fileTransfer) {
        assert null != fileTransfer : "File transfer parameter must not be null";
        return initiateFileUpload(fileTransfer, ROTATE_TYPE_0);
    }

    /**
     * Initiates a file upload.
     *
     * @param fileTransfer
     *            the file transfer to upload
     * @param rotation the rotation of the image.
     * @return
     *         the file transfer object.
     */
    public final FileTransfer initiateFileUpload(final FileTransfer fileTransfer, final int rotation) {
        assert null != fileTransfer : "File transfer parameter must not be null";
        // Replaces the placeholder name with the real hash before any chunk is sent. Resetting the
        // offset restarts the upload from byte 0.
        fileTransfer.computeFileHash();
        fileTransfer.offset = 0;
        fileTransfer.rotation = rotation;
        // transferFile only sends chunks for uploads in this state.
        fileTransfer.state = FileTransfer.StateFileTransfer.STARTED;

        this.transfers.put(fileTransfer.transferId, fileTransfer);
        return fileTransfer;
    }

    /**
     * Uploads the next part of each started upload whose service
     * has an open session.
     */
    public final void transferFile() {
        FileTransfer fileTransfer;
        // Walks from the last index down, so removals do not shift entries still to be visited.
        int i = this.transfers.size();
        while (--i >= 0) {
            fileTransfer = this.transfers.valueAt(i);
            if (null == fileTransfer) {
                this.transfers.removeAt(i);
            } else {
                if (fileTransfer.isStarted() && !fileTransfer.isDownload()) {
                    // Chunks are sent only while bytes remain and the service has an open session
                    // (id > 0); otherwise the upload waits for a later call.
                    if (fileTransfer.offset < fileTransfer.fileLength) {
                        //if we are offline, we wait to poll the next part of file
                        if (fileTransfer.service.getServiceSessionId() > 0) {
                            uploadAPartFile(fileTransfer);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uploads the next part of file which has not been already upload.
     *
     * @param fileTransfer
     *            the file transfer which is uploaded.
     */
    private final void uploadAPartFile(final FileTransfer fileTransfer) {
        assert null != fileTransfer : "File transfer parameter must not be null";

        try {
            int read = 0;
            // Chunk size is max PDU times 2 after a memory error or without wifi, otherwise times
            // 16, minus 256, and never more than the bytes left. Example: with a max PDU of 4096,
            // wifi gives 65280, no wifi gives 7936, and 1000 bytes left gives 1000.
            final int len = Math.min((Proxy.PROXY.getMaxPDU() << (this.memoryError || !ConnectionInformation.wifiAvailable() ? 1 : 4))
                    - 256, fileTransfer.fileLength - fileTransfer.offset
            );
            FileInputStream fileInputStream = null;
            long fileOffset = fileTransfer.offset;
            try {
                final byte[] buffer = new byte[len];
                fileInputStream = new FileInputStream(fileTransfer.file);
                // skip may skip fewer bytes than asked, so it repeats until the offset is reached.
                while (fileOffset > 0) {
                    fileOffset -= fileInputStream.skip(fileOffset);
                }
                // read may fill only part of the buffer, so it repeats until len bytes are in. End
                // of file before that throws EOFException.
                while (read < len) {
                    final int count = fileInputStream.read(buffer, read, len - read);
                    if (count < 0) {
                        //the file is shorter than expected
                        throw new EOFException();
                    }
                    read += count;
                }
                // Closed here and again in finally; closing an already closed stream has no
                // effect.
                fileInputStream.close();

                //one part of file from the offset to the len bytes is sent to the other service
                final MIMMPCommand command = new MIMMPCommand(FileTransferCommand.FileUploadCommand,
                        Parameter.createIntegerParameter(fileTransfer.transferId),
                        Parameter.createStringParameter(fileTransfer.fileHash),
                        Parameter.createIntegerParameter(fileTransfer.fileLength),
                        Parameter.createIntegerParameter(fileTransfer.offset),
                        Parameter.createStringParameter(fileTransfer.contentType),
                        Parameter.createShortParameter(fileTransfer.rotation),
                        Parameter.createByteArrayParameter(buffer)
                );
                command.binaryMode();
                Proxy.PROXY.sendCommand(fileTransfer.service, command);

                // The offset moves forward locally before any reply arrives. fileUploadEvent may
                // later overwrite it with the offset reported by the other side.
                fileTransfer.offset = fileTransfer.offset + len;
                //progression of the file upload
                fileTransfer.fileTransferListener.fileTransferProgress(
                        fileTransfer,
                        (float) fileTransfer.offset / (float) fileTransfer.fileLength);
            } finally {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            }
        } catch (Throwable t) {
            // Every Throwable is caught here, and the offset is left unchanged, so the next
            // transferFile retries the same part. An OutOfMemoryError also switches later chunks
            // from 16 to 2 times the max PDU.
            if (t instanceof OutOfMemoryError) {
                //flag the OutOfMemoryError
                this.memoryError = true;
            }
            Log.e(TAG, "I/O exception is raise", t);
        }
    }

    /**
     * Processes the event to send a part of file.
     *
     * @param event
     *            the event to send a part of file.
     * @return
     *         the unique identifier of the service which uploads one part of its file.
     */
    public final int fileUploadEvent(final MIMMPCommand event) {
        assert null != event : "Event parameter must not be null";

        //we get the file transfer object
        final int originTransferId = event.getParameter(0).obtainIntegerValue();
        // The id is returned even when no transfer matches it.
        final FileTransfer fileTransfer = this.transfers.get(originTransferId);
        if (fileTransfer != null) {
            //we set the new offset
            fileTransfer.offset = event.getParameter(1).obtainIntegerValue();
        }
        //we return the file transfer identification
        return originTransferId;
    }

    /**
     * Processes the event for the uploading of file transfer.
     * The listener is informed that the file upload has succeeded.
     *
     * @param event
     *            the event for the uploading of a file transfer.
     */
    public final void ackUploadEvent(final MIMMPCommand event) {
        assert null != event : "Event parameter must not be null";

        //we get the file transfer
        final int originTransferId = event.getParameter(0).obtainIntegerValue();
        // The analytics job ends and the id is recorded even when the transfer is unknown.
        final FileTransfer fileTransfer = this.transfers.get(originTransferId);
        // Ending job
        Analytics.getInstance().endJob("File_Transfer_duration");
        //transform the file transfer to canceled file transfer
        removeFileTransfer(originTransferId);
        //we inform the service
        if (fileTransfer != null) {
            fileTransfer.fileTransferListener.fileUploadDone(fileTransfer);
        }
    }

    /**
     * Initiates an avatar upload.
     *
     * @param sd
     *            contains the description of the service.
     * @param file
     *            the file to transfer.
     * @return
     *         the file transfer object.
     */
    public final FileTransfer initiateAvatarUpload(final ServiceDescription sd, final File file
            ) {
        assert null != file : "File parameter must not be null";
        assert null != sd : "Service description parameter must not be null";

        // Avatar uploads report to the avatar manager. The update command uses the transfer id
        // before the hash is computed and before the transfer is registered.
        final FileTransfer fileTransfer = FileTransfer.createUploadFileTransfer(sd, file
                , AvatarTransferManager.getInstance());
        Proxy.PROXY.sendCommand(sd, new MIMMPCommand(
                        FileTransferCommand.IMAvatarUpdateCommand, Parameter.createIntegerParameter(fileTransfer.transferId)));
        return initiateFileUpload(fileTransfer);
    }

    /**
     * Processes the event that a file transfer is available.
     *
     * @param sd
     *            contains the description of the service.
     * @param event
     *            the event to notify that the a file is available.
     */
    public final void fileAvailableEvent(final ServiceDescription sd, final MIMMPCommand event) {
        assert null != event : "Event parameter must not be null";
        assert null != sd : "Service description parameter must not be null";

        //we get the file id
        final int transferId = event.getParameter(0).obtainIntegerValue();
        //we look for the file transfer in the list
        FileTransfer fileTransfer = this.transfers.get(transferId);
        // The canceled list is checked only for unknown ids. A known transfer is restarted from
        // offset 0.
        if (null == fileTransfer) {
            //if it's a new file transfer
            if (checkIsCanceled(transferId)) {
                //if it's a already canceled file transfer, we don't continue the process
                //otherwise it will restart the file transfer
                return;
            }
            //otherwise we create a new file transfer
            fileTransfer = FileTransfer.createDownloadFileTransfer(sd,
                    transferId, event.obtainParameterValue(1, "") //fileHash
                    , event.obtainParameterValue(3, 0) //fileLength
                    , -1 //width
                    , -1 //height
                    , event.obtainParameterValue(2, "") //contentType
                    , GenericFileTransferListener.LISTENER);
        }

        //we always restart file transfer at the offset equals to 0
        fileTransfer.offset = 0;
        //we start the file download
        download(fileTransfer);
    }

    /**
     * Checks if the file transfer has already been canceled.
     *
     * @param transferId
     *            the id of the file transfer.
     * @return
     *          <pre>true</pre> if the file transfer has been already canceled;
     *          <pre>false</pre>otherwise.
     */
    private final boolean checkIsCanceled(final int transferId) {
        // Linear scan over every removed id.
        int i = this.canceledFileTransfer.getSize();
        while (--i >= 0) {
            if (transferId ==  canceledFileTransfer.getInteger(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Processes the event that a file transfer failed.
     * The transferId is the identifier of the file transfer
     * written as a decimal number.
     *
     * @param transferId
     *            the id of the file transfer.
     */
    public final void fileTransferError(final String transferId) {
        // The id arrives as text. A value that cannot be parsed is logged and nothing else
        // happens.
        assert null != transferId && transferId.trim().length() != 0 : "TransferId parameter must not be null or empty";

        // Ending job
        Analytics.getInstance().endJob("File_Transfer_duration");
        try {
            final int uniqueId = Integer.parseInt(transferId.trim());
            final FileTransfer fileTransfer = this.transfers.get(uniqueId);
            if (fileTransfer != null) {
                //remove the file transfer
                removeFileTransfer(uniqueId);
                //inform the listener that the file transfer failed
                fileTransfer.fileTransferListener.fileTransferFailed(fileTransfer);
            }
        } catch (Exception ex) {
            Log.e(TAG, String.format("Error while file trasnfer failed for the transferId = %s", transferId), ex);
        }
    }

    /**
     * Cancels a file transfer.
     *
     * @param fileTransfer
     *            the file transfer which have been canceled.
     * @return
     *         <pre>true</pre> if operation has succeeded, <pre>false</pre> otherwise.
     */
    public final boolean cancelFileTransfer(final FileTransfer fileTransfer) {
        // Ending job
        Analytics.getInstance().endJob("File_Transfer_duration");

        // With no transfer or no proxy, nothing is sent or removed and the result is false.
        if (null != fileTransfer && null != Proxy.PROXY) {
            Proxy.PROXY.sendCommand(fileTransfer.service, new MIMMPCommand(
                    FileTransferCommand.FileTransferCancelCommand
                    , Parameter.createIntegerParameter(fileTransfer.transferId))
            );

            removeFileTransfer(fileTransfer.transferId);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Processes the event that a file transfer has been canceled.
     *
     * @param event
     *            the event for the canceling of a file transfer.
     */
    public final void fileTransferCancelEvent(final MIMMPCommand event) {
        assert null != event : "Event parameter must not be null";

        final int uniqueId = event.getParameter(0).obtainIntegerValue();
        final FileTransfer fileTransfer = this.transfers.get(uniqueId);
        if (fileTransfer != null) {
            //remove the file transfer
            removeFileTransfer(fileTransfer.transferId);
            //inform the listener that the file transfer has been canceled
            fileTransfer.fileTransferListener.fileTransferCancel(fileTransfer, event.getParameter(1).obtainStringValue());
        }
    }

    /**
     * Trashes all file transfers available in the manager for a specific service.
     *
     * @param serviceDescription
     *            the service description.
     * @param cancelFileTransfer
     *            if this parameter is true, the file transfers are canceled.
     */
    public final void trashAllFileTransfer(final ServiceDescription serviceDescription, final boolean cancelFileTransfer) {
        assert null != serviceDescription : "Service description parameter must not be null";

        FileTransfer fileTransfer;
        // Ending job
        Analytics.getInstance().endJob("File_Transfer_duration");
        // Walks from the last index down, so removing the current entry does not shift entries
        // still to be visited.
        int i = this.transfers.size();
        while (--i >= 0) {
            fileTransfer = this.transfers.valueAt(i);
            if (null != fileTransfer) {
                // Reference comparison: only transfers holding this exact ServiceDescription
                // object are affected.
                if (serviceDescription == fileTransfer.service) {
                    // The state becomes CANCELED before removal, so callers still holding the
                    // object can see it.
                    fileTransfer.state = FileTransfer.StateFileTransfer.CANCELED;
                    if (cancelFileTransfer) {
                        cancelFileTransfer(fileTransfer);
                    } else {
                        removeFileTransfer(fileTransfer.transferId);
                    }
                }
            }
        }
    }

    /**
     * Trashes all file transfers available in the manager.
     */
    public final void trashAllFileTransfer() {
        //flush all file transfers
        this.transfers.clear();
        //flush canceled file transfers
        this.canceledFileTransfer.clear();
    }

    /**
     * Returns the file transfer.
     *
     * @param id
     *            the id of the file transfer.
     * @return
     *          the file transfer.
     */
    public final FileTransfer getFileTransfer(final int id) {
        return this.transfers.get(id);
    }

    /**
     * Set the file transfer manager to be garbage collectable.
     */
    public final void destroy() {
        // Clears the transfers and the canceled ids; a later initialize creates a fresh manager.
        trashAllFileTransfer();
        //set the unic instance to null
        MANAGER = null;
    }

    /**
     * Returns the number of file transfers in upload mode which have started.
     *
     * @return
     *         the number of file transfer in upload mode which have started.
     */
    public final int getNbFileTransferUploadInProgress() {
        int i = this.transfers.size();
        FileTransfer fileTransfer;
        int size = 0;
        while (--i >= 0) {
            fileTransfer = this.transfers.valueAt(i);
            // Counts only uploads in STARTED state; downloads and uploads awaiting acceptance are
            // left out.
            if (!fileTransfer.isDownload() && fileTransfer.isStarted()) {
                size++;
            }
        }
        return size;
    }

}
