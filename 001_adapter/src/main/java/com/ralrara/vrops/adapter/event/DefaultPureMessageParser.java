/*
 * Turns alert messages of two shapes, PureMessage and the rest2x Alert, into FlashArrayAlert
 * objects and adds them to the attributes of a FlashArrayTree. At construction, a properties file
 * that maps numeric alert codes to description templates is loaded into a map. Each associate call
 * first asks the CodeChecker whether the code is accepted, then builds the alert with text from
 * getDescription. getDescription picks the message field that fills the template according to the
 * code, and getDescriptionBody falls back to the entry under code 0 for codes the map lacks.
 * Rejected codes are only logged at debug level.
 */
package com.ralrara.vrops.adapter.event;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.integrien.alive.common.adapter3.Logger;
import com.ralrara.rest.message.PureMessage;
import com.ralrara.vrops.adapter.model.FlashArrayAlert;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.rest2x.Alert;
import com.ralrara.vrops.adapter.util.CodeChecker;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

public class DefaultPureMessageParser implements PureMessageParser {
    private static final String FALLBACK_ADAPTER_HOME = "/usr/lib/vmware-vcops/user/plugins/inbound";
    private static final String ALERT_PROPERTIES = "alert.properties";

    /**
     * Each parser keeps its own logger, code map and checker.
     */
    private Logger logger = null;
    private Map<Long, String> codeToDescriptionMap;
    private CodeChecker codeChecker;

    /**
     * Finds the properties file through getAlertPropertiesFile, which reads the ADAPTER_HOME
     * system property.
     */
    public DefaultPureMessageParser(final Logger logger, CodeChecker codeChecker) {
        this(logger, codeChecker, null);
    }

    @VisibleForTesting
    DefaultPureMessageParser(final Logger logger, CodeChecker codeChecker, @Nullable final File alertPropertiesFile) {
        // The logger must be assigned before the map is loaded, because
        // initializeCodeDescriptionMap logs both errors and the final entry count; a null logger
        // throws NullPointerException here.
        this.logger = Preconditions.checkNotNull(logger);

        File alertPropertiesFileFinal;

        if (null == alertPropertiesFile) {
            alertPropertiesFileFinal = getAlertPropertiesFile();
        } else {
            alertPropertiesFileFinal = alertPropertiesFile;
        }

        initializeCodeDescriptionMap(alertPropertiesFileFinal);
        this.codeChecker = codeChecker;
    }

    @Override
    public void associate(final PureMessage message, final FlashArrayTree flashArrayTree) {

        // Codes the checker rejects produce no alert, so the tree is left unchanged for them.
        if (this.codeChecker.isValidCode(message.getCode())) {
            FlashArrayAlert alert = new FlashArrayAlert.FlashArrayAlertBuilder()
                    .setId(message.getId().toString())
                    .setCode(message.getCode())
                    .setDescription(
                            getDescription(message.getCode(), message.getCurrentSeverity(), message.getComponentName(),
                                    message.getActual(), message.getExpected())
                    ).setOpenTime(new DateTime(message.getOpenedTimestamp()))
                    .setSeverity(message.getCurrentSeverity())
                    .build();
            flashArrayTree.getFlashArrayAttributes().addAlert(alert);
        } else if (this.logger.isDebugEnabled()) {
            // Guarded by isDebugEnabled, so the message is only formatted when debug output is on.
            this.logger.debug(String.format("Alert with code, %d, ignored based on adapter configuration",
                    message.getCode()));
        }
    }

    @Override
    public void associate(final Alert message, final FlashArrayTree
            flashArrayTree) {
        // Same flow as the PureMessage overload, but the fields are read directly and the open
        // time comes from created.
        if (this.codeChecker.isValidCode(message.code)) {
            FlashArrayAlert alert = new FlashArrayAlert
                    .FlashArrayAlertBuilder()
                    .setId(message.id)
                    .setCode(message.code)
                    .setDescription(
                            getDescription(message.code, message.severity, message.component_name, message.actual,
                                    message.expected)
                    ).setOpenTime(new DateTime(message.created))
                    .setSeverity(message.severity)
                    .build();
            flashArrayTree.getFlashArrayAttributes().addAlert(alert);
        } else if (this.logger.isDebugEnabled()) {
            this.logger.debug(String.format("Alert with code, %d, ignored based on adapter configuration", message.code));
        }
    }

    private void initializeCodeDescriptionMap(final File alertPropertiesFile) {
        this.codeToDescriptionMap = new HashMap<>();

        // Try-with-resources closes the stream whether loading succeeds or fails.
        try (final InputStream input = Files.newInputStream(alertPropertiesFile.toPath())) {
            final Properties alertCodeProperties = new Properties();
            alertCodeProperties.load(input);

            for (String name : alertCodeProperties.stringPropertyNames()) {
                // Each key must parse as a long; a non-numeric key throws NumberFormatException,
                // which the catch below logs, leaving the map with only the entries put before it.
                this.codeToDescriptionMap.put(Long.parseLong(name), alertCodeProperties.getProperty(name));
            }

            // Entry 0 is required because getDescriptionBody returns it for every code the map
            // lacks; if it is absent, the IllegalStateException is logged and the loaded entries
            // stay in place.
            Preconditions.checkState(this.codeToDescriptionMap.containsKey(0L));
        } catch (Exception ex) {
            // Any load failure, including a missing file, is logged and not rethrown, so
            // construction still succeeds; unknown-code lookups then format a null body as the
            // text null.
            logger.error(ex);
        }

        this.logger.info("FlashArray alert code map initialized with element count: " + this.codeToDescriptionMap.size());
    }

    private File getAlertPropertiesFile() {
        // An unset or empty ADAPTER_HOME falls back to the fixed plugin directory, giving for
        // example <home>/RalraRaAdapter/conf/resources/alert.properties.
        final String adapterHome = Strings.isNullOrEmpty(System.getProperty("ADAPTER_HOME"))
                ? FALLBACK_ADAPTER_HOME
                : System.getProperty("ADAPTER_HOME");

        return Paths.get(adapterHome,
                "RalraRaAdapter",
                "conf",
                "resources",
                ALERT_PROPERTIES).toFile();
    }

    private String getDescription(Long code, String severity, String componentName, String actual, String expected) {
        final String KNOWN_CODE_DESCRIPTION_FORMAT = "[Code %d][%s] %s";
        final String UNKNOWN_CODE_DESCRIPTION_FORMAT = "[Code %d*][%s] %s"; // Asterisk marks a code missing from the map; the fallback text takes no parameters

        String description = "";

        // Example: code 999, absent from the map, with severity warning gives [Code 999*][warning]
        // followed by the unformatted entry for code 0.
        if (!this.codeToDescriptionMap.containsKey(code)) {
            return String.format(UNKNOWN_CODE_DESCRIPTION_FORMAT, code, severity, getDescriptionBody(code));
        }

        // Only codes present in the map reach here; the case lists decide which message field
        // fills the template's placeholder.
        switch(code.intValue()) {
            case 4:
            case 42:
            case 52:
            case 67:
            case 145:
            case 154:
            case 155:
            case 158:
            case 162:
                // Example: a template "X on %s" for code 42, with component ct0 and severity
                // warning, yields [Code 42][warning] X on ct0.
                description = String.format(getDescriptionBody(code), componentName);
                return String.format(KNOWN_CODE_DESCRIPTION_FORMAT, code, severity, description);
            case 140:
                // The first two characters of expected are dropped before the template is filled;
                // for example, expected ab12 supplies 12.
                description = String.format(getDescriptionBody(code), expected.substring(2));
                return String.format(KNOWN_CODE_DESCRIPTION_FORMAT, code, severity, description);
            case 25:
            case 50:
            case 142:
            case 143:
                description = String.format(getDescriptionBody(code), actual);
                return String.format(KNOWN_CODE_DESCRIPTION_FORMAT, code, severity, description);
            // The body is passed as an argument rather than used as a format string, so any
            // percent sign in it is printed literally.
            default:  // No arguments
                return String.format(KNOWN_CODE_DESCRIPTION_FORMAT, code, severity, getDescriptionBody(code));
        }
    }

    /**
     * A subclass can override this lookup; getDescription uses it for both known and unknown
     * codes.
     */
    protected String getDescriptionBody(Long code) {
        return this.codeToDescriptionMap.containsKey(code)
                ? this.codeToDescriptionMap.get(code)
                : this.codeToDescriptionMap.get(0L);
    }
}
