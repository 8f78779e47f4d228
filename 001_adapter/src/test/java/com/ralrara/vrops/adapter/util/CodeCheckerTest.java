/*
 * Checks that CodeChecker reads a comma-separated list of single codes and inclusive ranges as the
 * codes to filter out, and that a malformed list throws InvalidConfigException.
 */
package com.ralrara.vrops.adapter.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CodeCheckerTest {

    @Test
    void rangesAndSingleCodesAreFiltered() {
        CodeChecker checker = new CodeChecker("400 - 403, 419,417-419");

        // 400-403 gives four codes and 417-419 gives three; 419 is listed twice but counted once,
        // so 7. Spaces around dashes are accepted.
        assertEquals(7, checker.getFilteredCodes().size());
        assertFalse(checker.isValidCode(401));
        assertFalse(checker.isValidCode(419));
        assertTrue(checker.isValidCode(404));
        // An empty list filters no code.
        assertTrue(new CodeChecker("").isValidCode(500));
    }

    @Test
    void malformedListsAreRejected() {
        for (String config : new String[] {"400-", "-5", "1-2-3", "40x", "400-4o3"}) {
            // Passing each string as the message means a failure names the list that was accepted.
            assertThrows(CodeChecker.InvalidConfigException.class, () -> new CodeChecker(config), config);
        }
    }
}
