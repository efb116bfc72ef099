package com.obsatro.navui.util;

/**
 * A logging class that wraps around android.util.Log.
 */
@SuppressWarnings("NAVUI_NO_CLASS_USE_ANDROID_UTIL_LOG")
public final class Log {
    
    /**
     * The tag for logging internal log messages.
     */
    public static final String LOG_INTERNAL_TAG = "Log";
    
    /**
     * Verbose logging.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean V = false;
    
    /**
     * Debugging logging.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean D = true;
    
    /**
     * Info logging.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean I = true;
    
    /**
     * Warning logging.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean W = true;
    
    /**
     * Error logging.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean E = true;
    
    /**
     * Entry logging.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean ENTRY = false;
    
    /**
     * Exit logging.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean EXIT = false;

    /**
     * Mem logging.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean MEM = false;

    /**
     * MSC logging.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean MSC = D;
    
    /**
     * Programming errors logging.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean P = false;
    
    /**
     * Throw an {@link IllegalStateException} when trying to log when a logging
     * level is disabled.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean INVALID_LOG_EXCEPTION = false;
    
    /**
     * Throwing here keeps the class uninstantiable, even through reflection.
     */
    private Log() {
        throw new AssertionError();
    }
    
    /**
     * Raise an error when an invalid logging method is invoked on a disabled
     * level.
     * 
     * @param message The message to error on.
     */
    private static void failedValidityCheck(final String message) {
        // Only reached when a level is disabled. With INVALID_LOG_EXCEPTION false, the caller
        // still forwards its message afterwards, so callers guard each call with the flag, as in
        // if (Log.E) { ... }.
        if (INVALID_LOG_EXCEPTION) {
            throw new IllegalStateException(message);
        } else {
            android.util.Log.e(LOG_INTERNAL_TAG, message);
        }
    }

    /**
     * Prints a verbose message.
     * 
     * @param tag - Tag label for logging.
     * @param msg - Message to log.
     */
    public static final void v(final String tag, final String msg) {
        // The check reports the disabled level but does not return, so the message below is logged
        // anyway unless an exception was thrown.
        if (!V) {
            failedValidityCheck("Trying to log when VERBOSE is disabled");
        }
        android.util.Log.v(tag, msg);
    }
    
    /**
     * Prints a verbose message.
     * 
     * @param tag - Tag label for logging.
     * @param msg - Message to log.
     * @param throwing - Throwable that has been thrown.
     */
    public static final void v(final String tag, final String msg, final Throwable throwing) {
        if (!V) {
            failedValidityCheck("Trying to log when VERBOSE is disabled");
        }
        android.util.Log.v(tag, msg, throwing);
    }

    /**
     * Prints a debugging message.
     * 
     * @param tag - Tag label for logging.
     * @param msg - Message to log.
     */
    public static final void d(final String tag, final String msg) {
        if (!D) {
            failedValidityCheck("Trying to log when DEBUG is disabled");
        }
        android.util.Log.d(tag, msg);
    }
    
    /**
     * Prints a debugging message.
     * 
     * @param tag - Tag label for logging.
     * @param msg - Message to log.
     * @param throwing - Throwable that has been thrown.
     */
    public static final void d(final String tag, final String msg, final Throwable throwing) {
        if (!D) {
            failedValidityCheck("Trying to log when DEBUG is disabled");
        }
        android.util.Log.d(tag, msg, throwing);
    }

    /**
     * Prints an info message.
     * 
     * @param tag - Tag label for logging.
     * @param msg - Message to log.
     */
    public static final void i(final String tag, final String msg) {
        if (!I) {
            failedValidityCheck("Trying to log when INFO is disabled");
        }
        android.util.Log.i(tag, msg);
    }
    
    /**
     * Prints an info message.
     * 
     * @param tag - Tag label for logging.
     * @param msg - Message to log.
     * @param throwing - Throwable that has been thrown.
     */
    public static final void i(final String tag, final String msg, final Throwable throwing) {
        if (!I) {
            failedValidityCheck("Trying to log when INFO is disabled");
        }
        android.util.Log.i(tag, msg, throwing);
    }

    /**
     * Prints a warning message.
     * 
     * @param tag - Tag label for logging.
     * @param msg - Message to log.
     */
    public static final void w(final String tag, final String msg) {
        if (!W) {
            failedValidityCheck("Trying to log when WARNING is disabled");
        }
        android.util.Log.w(tag, msg);
    }
    
    /**
     * Prints a warning message.
     * 
     * @param tag - Tag label for logging.
     * @param msg - Message to log.
     * @param throwing - Throwable that has been thrown.
     */
    public static final void w(final String tag, final String msg, final Throwable throwing) {
        if (!W) {
            failedValidityCheck("Trying to log when WARNING is disabled");
        }
        android.util.Log.w(tag, msg, throwing);
    }

    /**
     * Prints an error message.
     * 
     * @param tag - Tag label for logging.
     * @param msg - Message to log.
     */
    public static final void e(final String tag, final String msg) {
        if (!E) {
            failedValidityCheck("Trying to log when ERROR is disabled");
        }
        android.util.Log.e(tag, msg);
    }
    
    /**
     * Prints an error message.
     * 
     * @param tag - Tag label for logging.
     * @param msg - Message to log.
     * @param throwing - Throwable that has been thrown.
     */
    public static final void e(final String tag, final String msg, final Throwable throwing) {
        if (!E) {
            failedValidityCheck("Trying to log when ERROR is disabled");
        }
        android.util.Log.e(tag, msg, throwing);
    }

    /**
     * Prints entry message.
     * 
     * @param tag - Tag label for logging.
     * @param msg - Message to log.
     */
    public static final void entry(final String tag, final String msg) {
        // Entry and exit messages go out at debug priority and are told apart by the "[>] " and
        // "[<] " prefixes.
        if (!ENTRY) {
            failedValidityCheck("Trying to log when ENTRY is disabled");
        }
        android.util.Log.d(tag, "[>] " + msg);
    }

    /**
     * Prints exit message.
     * 
     * @param tag - Tag label for logging.
     * @param msg - Message to log.
     */
    public static final void exit(final String tag, final String msg) {
        if (!EXIT) {
            failedValidityCheck("Trying to log when EXIT is disabled");
        }
        android.util.Log.d(tag, "[<] " + msg);
    }

    /**
     * Prints a msc message.
     * 
     * @param tag - Tag label for logging.
     * @param src - source entity
     * @param dest - destination entity
     * @param msg - Message to log.
     */
    public static final void msc(final String tag, final String src, final String dest, final String msg) {
        // MSC took D's value when the class loaded, so setting D later does not change it.
        if (!MSC) {
            failedValidityCheck("Trying to log when MSC is disabled");
        }
        // Example: src "A", dest "B", msg "go" on thread 7 gives msc: A => B [label="go[7]"];
        android.util.Log.d(tag, "msc: " + src + " => " + dest + " [label=" + "\"" + msg + "[" + Thread.currentThread().getId() + "]\"];");
    }

    /**
     * Prints a programming error message.
     * 
     * @param tag - Tag label for logging.
     * @param msg - Message to log.
     */
    public static final void p(final String tag, final String msg) {
        if (!P) {
            failedValidityCheck("Trying to log when PROGRAMMING ERROR is disabled");
        }
        // Programming errors are written at warning priority.
        android.util.Log.w(tag, msg);
    }

    /**
     * Prints a memory message.
     * 
     * @param tag - Tag label for logging.
     * @param msg - Message to log.
     */
    public static final void mem(final String tag, final String msg) {
        if (!MEM) {
            failedValidityCheck("Trying to log when MEM is disabled");
        }
        android.util.Log.d(tag, "[<] " + msg);
    }

    /**
     * Calculate if the runtime quasi-random backoff check should emit a log or not. The backoff consists of the
     * following three phases:
     *
     * <ul>
     *  <li>One always logs event if the counter is below or equal to <code>initialNotSampleLimit</code></li>
     *  <li>Above <code>initialNotSampleLimit</code> and below <code>immediateSampleLimit</code> a power of two exponential backoff is used.</li>
     *  <li>From <code>immediateSampleLimit</code> on a sample frequency relative to that limit is used.</li>
     * </ul>
     *
     *
     * So with backoff values of 10,1000 one will have a first phase of till 10 attempts, the second (exponential) part
     * till 1000 attempts, and an flat interval of 1000 attempts for the last part.
     *
     * @param counter an integer value
     * @param initialNotSampleLimit limit up to which every event is logged
     * @param immediateSampleLimit limit from which a fixed sample interval is used
     * @return true when the counter falls in an emitting interval of the quasi-random backoff, false when not.
     */
    public static final boolean logWithBackoff(final int counter, final int initialNotSampleLimit,
            final int immediateSampleLimit) {
        // Events at or below initialNotSampleLimit always log. With limits 10 and 1000, counters
        // 1..10 log, then 16, 32 and so on up to 512, then 1000, 2000 and so on. Counters such as
        // 11, 17 and 1500 do not log.
        boolean doLog = true;
        // Clearing the sign bit maps negative counters to non-negative ones, so a counter that has
        // overflowed stays usable. For example, -1 becomes 2147483647.
        final int pos = (0x7FFFFFFF & counter);
        assert pos >= 0 : pos;

        if (pos > initialNotSampleLimit) {
            // Subtraction binds tighter than &, so the test below is ((pos - 1) & pos) == 0. That
            // holds only for powers of two, e.g. 63 & 64 = 0.
            if (pos < immediateSampleLimit) {
                // Log only powers of two time.
                doLog = (pos - 1 & pos) == 0;
            } else {
                // immediateSampleLimit must be nonzero once pos passes initialNotSampleLimit,
                // because zero makes this modulo throw ArithmeticException.
                doLog = pos % immediateSampleLimit == 0;
            }
        }
        return doLog;
    }
}
