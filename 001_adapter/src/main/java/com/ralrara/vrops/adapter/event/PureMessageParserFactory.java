/*
 * Chooses the parser for an alert message by its code, returning the shared default parser
 * whenever specialParsers has no entry for that code. The constructor reads the AlertCodesIgnored
 * identifier of the adapter instance resource, using an empty string when it is absent, and passes
 * it to a CodeChecker that the default parser uses to filter codes.
 */
package com.ralrara.vrops.adapter.event;

import com.integrien.alive.common.adapter3.Logger;
import com.integrien.alive.common.adapter3.config.ResourceConfig;
import com.integrien.alive.common.adapter3.config.ResourceIdentifierConfig;
import com.ralrara.rest.message.PureMessage;
import com.ralrara.vrops.adapter.model.rest2x.Alert;
import com.ralrara.vrops.adapter.util.CodeChecker;

import java.util.HashMap;
import java.util.Map;

public class PureMessageParserFactory {

    private final Map<Integer, PureMessageParser> specialParsers = new HashMap<>();
    private final PureMessageParser defaultParser;

    public PureMessageParserFactory(final Logger logger, final ResourceConfig adapterInstResource) {
        final String alertCodesIgnored = adapterInstResource
                .getResourceIdentifiers().stream()
                .filter(i -> i.getKey().equals("AlertCodesIgnored"))
                .map(ResourceIdentifierConfig::getValue)
                .findFirst()
                .orElse("");

        CodeChecker codeChecker = new CodeChecker(alertCodesIgnored);

        defaultParser = new DefaultPureMessageParser(logger, codeChecker);
    }

    public PureMessageParser create(final PureMessage message) {
        // The Long code is narrowed with intValue to match the Integer keys of specialParsers.
        return specialParsers.getOrDefault(message.getCode().intValue(), defaultParser);
    }

    public PureMessageParser create(final Alert message) {
        return specialParsers.getOrDefault(message.code, defaultParser);
    }
}
