/*
 * Host stand-in (stubs/host, test source): Android's backup host and transport for the app's
 * key/value backup agent (the manifest's android:backupAgent). Robolectric records what the agent
 * writes to a BackupDataOutput and replays entities through a BackupDataInput, but the framework's
 * file helpers (FileBackupHelperBase, under FileBackupHelper and SharedPreferencesBackupHelper)
 * copy files in native code that Robolectric does not have. FileHelpers (a shadow; tests opt in with
 * @Config(shadows = BackupHost.FileHelpers.class)) does that part as the platform does: each existing
 * file becomes one entity under its key, a file_metadata_v1 header (version 1, file mode) before
 * its bytes; restoring an entity writes its bytes back into the file. backup() keeps the data set
 * the transport would send, newDevice() is the app's data gone with its process, restore(...) runs
 * the agent on that data set and ends the process as the restore-at-install does.
 */
package apphost;

import android.app.Application;
import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public final class BackupHost {
    /** Size of the platform's file_metadata_v1 header before a file's bytes: five little-endian ints. */
    private static final int METADATA_SIZE = 20;

    private BackupHost() {
    }

    /** The app's backup agent, created as the backup host creates it in the app's process. */
    private static BackupAgent agent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).backupAgentName;
        return BackupAgentController.of((BackupAgent) Class.forName(name).getDeclaredConstructor().newInstance()).create().get();
    }

    private static ParcelFileDescriptor newState(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
                | ParcelFileDescriptor.MODE_READ_WRITE);
    }

    /** A full backup (no earlier state): the entities the agent wrote, as the transport keeps them. */
    public static List<BackupDataEntity> backup() throws Exception {
        BackupDataOutput data = BackupDataOutputFactory.newInstance();
        agent().onBackup(null, data, newState("backup-state"));
        return shadowOf(data).getEntities();
    }

    /**
     * The app's data is gone (a new device, the app just installed) and so is its process: database
     * connections closed, every file of the app deleted (its data directory's and its external
     * storage's), each preferences file reread (now empty).
     */
    public static void newDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        endProcess();
        for (File dir : new File[]{app.getDataDir(), Environment.getExternalStorageDirectory()}) {
            File[] files = dir.listFiles();
            for (File file : files == null ? new File[0] : files) {
                delete(file);
            }
        }
        rereadPreferences();
    }

    private static void delete(File file) throws IOException {
        File[] inside = file.listFiles();
        for (File each : inside == null ? new File[0] : inside) {
            delete(each);
        }
        Files.delete(file.toPath());
    }

    /** The agent restores the data set; then the backup host ends the process it started for the restore. */
    public static void restore(List<BackupDataEntity> set) throws Exception {
        BackupDataInputBuilder input = BackupDataInputBuilder.newBuilder();
        set.forEach(input::addEntity);
        Application app = RuntimeEnvironment.getApplication();
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        agent().onRestore(input.build(), version, newState("restore-state"));
        endProcess();
        rereadPreferences();
    }

    /** The process's database connections end; the app's next query opens the file again. */
    private static void endProcess() throws Exception {
        Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
        active.setAccessible(true);
        for (Object db : (List<?>) active.invoke(null)) {
            ((SQLiteDatabase) db).close();
        }
    }

    /**
     * A new process reads each preferences file from disk; the app's objects keep theirs, so each one
     * the process holds is reread in place (Context.MODE_MULTI_PROCESS's reload, unconditionally).
     */
    private static void rereadPreferences() throws Exception {
        Class<?> context = Class.forName("android.app.ContextImpl");
        Field cache = context.getDeclaredField("sSharedPrefsCache");
        cache.setAccessible(true);
        Map<?, ?> byPackage = (Map<?, ?>) cache.get(null);
        List<SharedPreferences> held = new ArrayList<>();
        if (byPackage != null) {
            for (Object byFile : byPackage.values()) {
                for (Object prefs : ((Map<?, ?>) byFile).values()) {
                    held.add((SharedPreferences) prefs);
                }
            }
        }
        for (SharedPreferences prefs : held) {
            Method reload = prefs.getClass().getDeclaredMethod("startLoadFromDisk");
            reload.setAccessible(true);
            reload.invoke(prefs);
            prefs.getAll();
            Field file = prefs.getClass().getDeclaredField("mFile");
            file.setAccessible(true);
            if (!((File) file.get(prefs)).exists()) {
                // As read by a new process from no file: no file state is known (Robolectric's stat
                // does not fail for a missing file, so the reload kept the earlier file's).
                Field stamp = prefs.getClass().getDeclaredField("mStatTimestamp");
                stamp.setAccessible(true);
                stamp.set(prefs, null);
            }
        }
    }

    /** The platform's native file copying of FileBackupHelperBase, in Java. */
    @Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
    public static class FileHelpers {

        @Implementation
        protected static void performBackup_checked(ParcelFileDescriptor oldState, BackupDataOutput data,
                                                    ParcelFileDescriptor newState, String[] files, String[] keys)
                throws IOException {
            for (int i = 0; i < files.length; i++) {
                File file = new File(files[i]);
                if (!file.isFile()) {
                    continue;
                }
                byte[] content = Files.readAllBytes(file.toPath());
                ByteBuffer entity = ByteBuffer.allocate(METADATA_SIZE + content.length).order(ByteOrder.LITTLE_ENDIAN);
                entity.putInt(1).putInt(0600).putInt(0).putInt(0).putInt(0).put(content);
                data.writeEntityHeader(keys[i], entity.capacity());
                data.writeEntityData(entity.array(), entity.capacity());
            }
        }

        @Implementation
        protected boolean writeFile(File file, BackupDataInputStream in) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer, 0, buffer.length)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            byte[] entity = bytes.toByteArray();
            if (entity.length < METADATA_SIZE
                    || ByteBuffer.wrap(entity).order(ByteOrder.LITTLE_ENDIAN).getInt() != 1) {
                return false;
            }
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), Arrays.copyOfRange(entity, METADATA_SIZE, entity.length));
            return true;
        }
    }
}
