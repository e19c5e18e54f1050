// Build tool: rewrites support-library AARs to androidx in place (run by pom.xml with jetifier-processor on the class path).
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) throws Exception {
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, true, null);
        // Each argument is an AAR path, handled one at a time; an exception stops the loop,
        // leaving later files unprocessed.
        for (String name : args) {
            File aar = new File(name);
            // The output goes to a sibling file first, so the original AAR is only replaced after
            // its transform has finished.
            File out = new File(aar.getPath() + ".jetified");
            // One input-to-output mapping per call, so each AAR is transformed on its own.
            processor.transform2(Collections.singleton(new FileMapping(aar, out)), true, false);
            // The rewritten copy overwrites the input path, so callers see the same file name
            // afterwards.
            Files.move(out.toPath(), aar.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
