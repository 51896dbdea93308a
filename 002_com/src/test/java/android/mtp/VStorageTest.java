/*
 * Checks the virtual MTP storage objects against real files in a temporary folder. It covers a
 * share over a list of paths, whose size and listing follow the files that exist, and category
 * folders (V2levelDir, V1levelDir) that list media by extension and take newly added files into
 * the folder that should show them. Each test builds its files with file(), and titles() sorts
 * listings so that only the names are compared, not their order.
 */
package android.mtp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VStorageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes content under the temporary root, creating missing parent folders first so nested
     * names like pics/trip/x.jpg work; the file's size equals the length of its ASCII content.
     */
    private File file(String name, String content) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        return file;
    }

    /**
     * Sorting makes the comparison independent of the order in which a listing returns its
     * objects.
     */
    private static String[] titles(VObject[] objects) {
        return Arrays.stream(objects).map(o -> o.mTitle).sorted().toArray(String[]::new);
    }

    @Test
    public void sharedFilesAreListedAndRemoved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File a = file("a.jpg", "1234");
        File b = file("b.txt", "12");
        // The third path names no file; it is neither listed nor counted.
        VStorageShare share = new VStorageShare(new String[] {a.getPath(), b.getPath(), "/no/such/file"}, context);
        assertEquals("Shared files", share.getName());
        // 4 bytes of a.jpg plus 2 of b.txt give 6; the missing path adds nothing.
        assertEquals(6, share.getTotalSize());
        assertArrayEquals(new String[] {"a.jpg", "b.txt"}, titles(share.getList(VStorage.OBJECT_HANDLE_ROOT)));
        share.removeFile(a.getPath());
        assertArrayEquals(new String[] {"b.txt"}, titles(share.getList(VStorage.OBJECT_HANDLE_ROOT)));
    }

    @Test
    public void categoryFoldersListTheirMediaAndTakeNewFilesIntoTheirFolder() throws Exception {
        VStorage storage = new VStorage(RuntimeEnvironment.getApplication(), VStorage.VIRTUAL_STORAGE_CATEGORY,
                VStorage.VIRTUAL_STORAGEACCESS_RD);
        file("pics/trip/x.jpg", "x");
        file("pics/notes.txt", "n");
        // The folder takes its id from storage.getNewID() and accepts only the extensions listed.
        V2levelDir pictures = new V2levelDir(storage.getNewID(), 0, 1, folder.getRoot() + "/pics", "Pictures",
                new String[] {"jpg", "png"}, storage);
        // Only the sub-folder trip is shown; notes.txt, at the top level and outside the extension
        // list, is not.
        assertArrayEquals(new String[] {"trip"}, titles(pictures.getList()));
        VDir trip = (VDir) pictures.getList()[0];
        assertArrayEquals(new String[] {"x.jpg"}, titles(trip.getList()));

        // Extensions match regardless of case: y.PNG is taken under "png" and lands in the
        // existing trip folder.
        pictures.addFile(file("pics/trip/y.PNG", "y").getPath());
        // A file in a folder not yet seen makes that folder appear, here party next to trip.
        pictures.addFile(file("pics/party/z.png", "z").getPath());
        assertArrayEquals(new String[] {"x.jpg", "y.PNG"}, titles(trip.getList()));
        assertArrayEquals(new String[] {"party", "trip"}, titles(pictures.getList()));
    }

    @Test
    public void aFileAddedInANestedFolderShowsOnceInItsListedFolder() throws Exception {
        VStorage storage = new VStorage(RuntimeEnvironment.getApplication(), VStorage.VIRTUAL_STORAGE_CATEGORY,
                VStorage.VIRTUAL_STORAGEACCESS_RD);
        file("pics/trip/x.jpg", "x");
        V2levelDir pictures = new V2levelDir(storage.getNewID(), 0, 1, folder.getRoot() + "/pics", "Pictures",
                new String[] {"jpg"}, storage);
        V1levelDir camera = new V1levelDir(storage.getNewID(), pictures.mId, 1, folder.getRoot() + "/dcim", "Camera",
                folder.getRoot() + "/dcim", new String[] {"jpg"}, storage, false);
        // Once Camera is added as a default folder it comes first in the listing, which is why
        // trip is read at index 1 below.
        pictures.addDefaultDir(camera);
        VDir trip = (VDir) pictures.getList()[1];
        // Listing trip and Camera now means the files added next go into folders that already hold
        // a listing, the case where a duplicate could appear.
        trip.getList();
        camera.getList();

        // A file two levels down, in trip/day2, shows once in trip, the folder that pictures
        // lists, rather than as a folder of its own.
        pictures.addFile(file("pics/trip/day2/y.jpg", "y").getPath());
        // A path under the Camera folder's own directory goes to Camera, not to a sub-folder of
        // pictures.
        pictures.addFile(file("dcim/z.jpg", "z").getPath());
        assertArrayEquals(new String[] {"Camera", "trip"}, titles(pictures.getList()));
        assertArrayEquals(new String[] {"x.jpg", "y.jpg"}, titles(trip.getList()));
        assertArrayEquals(new String[] {"z.jpg"}, titles(camera.getList()));
    }

    @Test
    public void aFileAddedBeforeTheFolderIsListedShowsOnce() throws Exception {
        VStorage storage = new VStorage(RuntimeEnvironment.getApplication(), VStorage.VIRTUAL_STORAGE_CATEGORY,
                VStorage.VIRTUAL_STORAGEACCESS_RD);
        V1levelDir music = new V1levelDir(storage.getNewID(), 0, 2, folder.getRoot() + "/music", "Music", null,
                new String[] {"flac"}, storage, false);
        // Music has not been listed before this add, and the later listing must still show the
        // file only once.
        music.addFile(file("music/set.flac", "f").getPath());
        assertArrayEquals(new String[] {"set.flac"}, titles(music.getList()));
    }
}
