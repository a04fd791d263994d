package org.talend.transform.io.edi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorFactory;
import org.talend.transform.runtime.common.MapLocation;

public class EdiSaxWriterTest {

    /** The interchange control numbers are kept in a file under user.home: a temporary one here. */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private String _userHome;

    @Before
    public void setHome() {
        // Both the real value and the restore are needed, because the property is JVM-wide and
        // later tests would otherwise use the temporary folder.
        _userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getPath());
    }

    @After
    public void restoreHome() {
        System.setProperty("user.home", _userHome);
    }

    /** Runs a map from Java-map rows with one "po" field each to EDI text. */
    private static String run(String map, String... pos) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String po : pos) {
            rows.add(Collections.singletonMap("po", po));
        }
        StringWriter out = new StringWriter();
        MapExecutor executor = MapExecutorFactory.get().createNew();
        MapExecutionStatus status = executor.setUp(map, new MapLocation("edimaps", map)).setObjectSource(map, rows)
                .setResult(map, new StreamResult(out)).execute(map);
        // Each call asserts success itself, so the tests compare only text.
        assertTrue(status.toString(), status.isOK());
        return out.toString();
    }

    @Test
    public void javaMapsToX12() {
        // ISA elements padded to their minimum lengths (a number with zeros); separators, control
        // numbers and counts computed (SE02 given by the map is replaced); GE and IEA left out;
        // LoopST is an optional loop
        assertEquals("ISA*00*          *00*          *ZZ*SENDER         *ZZ*RECEIVER       *240301*1200*^*00501"
                + "*000000001*0*P*>~\nGS*PO*****100**005010~\n"
                + "ST*850*0001~\nBEG*00**PO1~\nSE*3*0001~\nST*850*0002~\nBEG*00**PO2~\nSE*3*0002~\n"
                + "GE*2*100~\nIEA*1*000000001~\n", run("x12", "PO1", "PO2"));
        // the next interchange takes the next number
        assertTrue(run("x12", "PO3").contains("*000000002*0*P*>~\nGS*PO*****200**"));
        // The counter file is created under the overridden home on first use.
        assertTrue(new File(home.getRoot(), "odtEdiControl.txt").isFile());
    }

    @Test
    public void javaMapsToEdifact() {
        // no group: UNZ counts the messages; the UNTs left out are written before the next UNH
        // and before the UNZ the map gives
        assertEquals("UNA:+.?*'\nUNB+UNOC:3+SENDER+RECEIVER+240301:1200+1'\n"
                + "UNH+1+ORDERS:D:96A:UN'\nBGM+220+PO1'\nUNT+3+1'\n"
                + "UNH+2+ORDERS:D:96A:UN'\nBGM+220+A?+B?:C?'D??E?*F'\nUNT+3+2'\nUNZ+2+1'\n",
                run("edifact", "PO1", "A+B:C'D?E*F"));
    }
}
