package com.ralrara.vrops.adapter.event;

import com.integrien.alive.common.adapter3.Logger;
import com.ralrara.vrops.adapter.model.FlashArrayAttributes;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.rest2x.Alert;
import com.ralrara.vrops.adapter.util.CodeChecker;

import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DefaultPureMessageParserTest {

    private static final File ALERT_PROPERTIES = new File("home/RalraRaAdapter/conf/resources/alert.properties");

    @Test
    void eachParserKeepsItsOwnIgnoredCodes() {
        Logger logger = new Logger("test");
        DefaultPureMessageParser ignoring = new DefaultPureMessageParser(logger, new CodeChecker("30-39"), ALERT_PROPERTIES);
        // a second adapter instance, which ignores no codes
        new DefaultPureMessageParser(logger, new CodeChecker(""), ALERT_PROPERTIES);

        FlashArrayTree tree = new FlashArrayTree();
        tree.setFlashArrayAttributes(new FlashArrayAttributes());
        Alert alert = new Alert();
        alert.id = "1";
        alert.code = 39L;
        alert.severity = "warning";
        alert.created = 0L;
        ignoring.associate(alert, tree);

        assertEquals(0, tree.getFlashArrayAttributes().getAlerts().size());
    }
}
