package gw.testharness;

import com.elnovio.logging.LoggingSystemProvider;

import gw.logging.LogAppender;
import gw.logging.LogLevel;
import gw.logging.LogRecord;

import java.util.Stack;

import org.slf4j.Logger;

/**
 * The purpose of this class is to allow the caller to change logger levels and add appenders and then remove those changes. This
 * needs to be done in the @BeforeClass and @AfterClass fixture methods as well as with @BeforeMethod and @AfterMethod fixture
 * methods, so it must be able to handle changes done at method levels inside changes done at class levels.
 *
 * A CapturingAppender is provided for use in unit tests so that the result of the unit test can include logged events when they
 * occur.
 */

public class LoggerChangesManager {
    /**
     * Holds changes made outside a method, that is class-level changes, so afterClass can undo
     * them separately from the per-method changes of each instance.
     */
    private static final LoggerChangesManager _staticInstance = new LoggerChangesManager();

    /**
     * Decides which stack makeChange records onto: this instance's stack when true, the shared
     * class-level stack otherwise.
     */
    private boolean _inMethod = false;
    private Stack<ChangeRecord> _eventStack;

    public LoggerChangesManager() {
        _inMethod = false;
        _eventStack = new Stack<ChangeRecord>();
    }

    public void beforeClass() {
        _inMethod = false;
        // Resets the shared class-level stack rather than this instance's, because class-level
        // changes are recorded there.
        _staticInstance._eventStack = new Stack<ChangeRecord>();
    }

    public void beforeMethod() {
        _inMethod = true;
        // Starts a fresh per-method stack, so afterMethod undoes only the changes made in this
        // method.
        _eventStack = new Stack<ChangeRecord>();
    }

    public void afterClass() {
        after(_staticInstance);
    }

    public void afterMethod() {
        after(this);
    }

    /**
     * Reverts changes in reverse order of application. This way the earliest saved level wins when
     * one logger was changed twice, e.g. INFO to DEBUG to TRACE gives back INFO.
     */
    public void undo() {
        while (!_eventStack.empty()) {
            ChangeRecord record = _eventStack.pop();
            record.undo();
        }
    }

    private static void after(LoggerChangesManager loggerChangesManager) {
        loggerChangesManager.undo();
    }

    public void setLoggerLevel(Logger logger, LogLevel logLevel) {
        makeChange(new LevelChangeRecord(logger, logLevel));
    }

    public void addAppender(Logger logger, LogAppender appender) {
        makeChange(new AppenderChangeRecord(logger, appender));
    }

    private void makeChange(ChangeRecord record) {
        // The change is applied before it is recorded, so a failing apply leaves nothing on the
        // stack to undo.
        record.apply();

        LoggerChangesManager loggerChangesManager = _inMethod ? this : _staticInstance;
        loggerChangesManager._eventStack.push(record);
    }

    public static abstract class ChangeRecord {
        protected final Logger _logger;

        protected ChangeRecord(Logger logger) {
            _logger = logger;
        }

        public abstract void apply();

        public abstract void undo();
    }

    public static class LevelChangeRecord extends ChangeRecord {
        private final LogLevel _prevLevel;
        private final LogLevel _newLevel;

        public LevelChangeRecord(Logger logger, LogLevel newLevel) {
            super(logger);
            _newLevel = newLevel;
            // The prior level is captured at construction, before apply, so undo can restore it.
            _prevLevel = LoggingSystemProvider.get().getLevel(logger);
        }

        @Override
        public void apply() {
            LoggingSystemProvider.get().setLevel(_logger, _newLevel);
        }

        @Override
        public void undo() {
            LoggingSystemProvider.get().setLevel(_logger, _prevLevel);
        }
    }

    public static class AppenderChangeRecord extends ChangeRecord {
        private final LogAppender _appender;

        public AppenderChangeRecord(Logger logger, LogAppender appender) {
            super(logger);
            _appender = appender;
        }

        @Override
        public void apply() {
            LoggingSystemProvider.get().addAppender(_logger, _appender);
        }

        @Override
        public void undo() {
            LoggingSystemProvider.get().removeAppender(_logger, _appender);
        }
    }

    public static class CapturingAppender implements LogAppender {
        private final CapturingLogger _logger = new CapturingLogger();

        public void append(LogRecord record) {
            _logger.addEvent(record);
        }

        public CapturingLogger getLogger() {
            return _logger;
        }
    }

    /**
     * Valid only while in method mode. The capturing appender is recorded on the per-method stack
     * and removed by afterMethod.
     */
    public synchronized CapturingLogger startLogCapture(Logger logger)
    {
      if (_inMethod) {
        CapturingAppender appender = new CapturingAppender();
        addAppender(logger, appender);
        return appender.getLogger();
      } else {
        throw new RuntimeException("startLogCapture can be called only within a method or beforeMethod()");
      }
    }
}
