import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Packs the files of a folder into one archive as BaseMidlet reads it:
 * a count byte; for each file a name length byte, the name and a 4-byte size;
 * then the files' bytes in that order.
 * Usage: java Pack.java ARCHIVE FOLDER
 */
public class Pack {
    public static void main(String[] args) throws Exception {
        File[] files = new File(args[1]).listFiles();
        // listFiles gives no fixed order, so the names are sorted to make the header and the data
        // order the same on every build.
        Arrays.sort(files);
        new File(args[0]).getAbsoluteFile().getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(args[0]))) {
            // The count is one byte, so only the low 8 bits of the number of files are written.
            out.writeByte(files.length);
            for (File file : files) {
                byte[] name = file.getName().getBytes("UTF-8");
                out.writeByte(name.length);
                out.write(name);
                // The size is written as a 4-byte int, and the data below follows in exactly this
                // order.
                out.writeInt((int) file.length());
            }
            for (File file : files) {
                out.write(Files.readAllBytes(file.toPath()));
            }
        }
    }
}
