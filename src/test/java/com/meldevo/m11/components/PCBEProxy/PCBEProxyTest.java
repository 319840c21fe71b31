/*
 * Checks that PCBEProxy and IniWriter keep the proxy's ini file under utils in the application
 * directory, read as Shift_JIS. The first test stores the directory and port, starts the proxy,
 * and reads the file and the port back. The second seeds an ini whose Socket section, followed by
 * another section, lacks Port, and checks that publishPortNo adds the key once, inside Socket.
 */
package com.meldevo.m11.components.PCBEProxy;

import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.DataBus;
import com.meldevo.m11.arch.storage.HashPermanentStorage;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PCBEProxyTest
{
    @TempDir
    Path theDir;

    @Test
    void startWritesThePortAndTheSleepSupportIntoTheProxyIni() throws Exception
    {
        HashPermanentStorage storage = new HashPermanentStorage(theDir.resolve("m11.cfg").toString(), theDir.resolve("m11.bak").toString());
        storage.writeData(new ComponentID("host"), "ApplicationDirectory", theDir.toString());
        storage.writeData(new ComponentID("PCBEProxy"), "Port", 3052);

        PCBEProxy proxy = new PCBEProxy();
        proxy.init(storage);
        proxy.setDataSource(new DataBus());
        proxy.start();

        // The path comes from the ApplicationDirectory written to storage above.
        Path ini = theDir.resolve("utils").resolve("pcbeproxy.ini");
        String text = Files.readString(ini, Charset.forName("Shift_JIS"));
        assertTrue(text.contains("[Socket]"), text);
        assertTrue(text.contains("Port = 3052"), text);
        assertTrue(text.contains("SupportXSleep = No"), text);
        // IniWriter takes the directory with a trailing separator, and its readPortNo must agree
        // with the text written.
        assertEquals(3052, new IniWriter(theDir + File.separator).readPortNo());
        proxy.stop();
    }

    @Test
    void aKeyMissingFromASectionThatAnotherFollowsIsWrittenOnce() throws Exception
    {
        Path ini = Files.createDirectories(theDir.resolve("utils")).resolve("pcbeproxy.ini");
        // Port is missing from [Socket], and [UPSSleep] follows it.
        Files.writeString(ini, "[Socket]\nTimeout = 30\n[UPSSleep]\nSupportXSleep = No\n", Charset.forName("Shift_JIS"));

        assertTrue(new IniWriter(theDir + File.separator).publishPortNo(3052));

        // CRLF is folded to LF so the comparison ignores line endings; Port must follow Timeout,
        // come before [UPSSleep], and appear only once.
        assertEquals("[Socket]\nTimeout = 30\nPort = 3052\n[UPSSleep]\nSupportXSleep = No\n",
                Files.readString(ini, Charset.forName("Shift_JIS")).replace("\r\n", "\n"));
    }
}
