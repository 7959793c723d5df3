/*
 * Log that queues formatted lines in memory and has a single background timer append them to a
 * file. Every instance shares one static queue and one timer. The first instance constructed
 * starts the timer with its own file, interval, size limit and roll count, and later instances
 * only add messages. Each timer run drains the queue, rolls the file if it has reached the size
 * limit, then appends. A shutdown hook runs the same task once more so that queued lines are
 * written on exit.
 */
package com.ralbevex.cs.core.logging;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import oracle.sites.nio.nioPath;

/**
 * Implementation of <code>org.apache.commons.logging.Log</code> that writes messages asynchronously to a log file. 
 * It by default includes timestamp, severity (log level) and log name, and can be customized to add new information output.
 * 
 * The following configuration properties in addition to those supported by <code>AbstractLog</code> are supported:
 * <ul><li><code>logging.file</code> <i>the full path & name of the output file</i></li>
 * <li><code>logging.interval</code> <i>the time interval between messages being saved (in ms)</i></li>
 * <li><code>logging.maxlogsize</code> <i>the maximum size a log created.</i></li>
 * <li><code>logging.roll</code> <i>the number of log files to keep in a log file rollover.</i></li>
 * 
 */

public final class AsyncLog extends AbstractLog {
	
	/**
	 * Output log file config name
	 */
	public static final String LOGGING_FILE = "logging.file"; //$NON-NLS-1$
	/**
	 * Logging time 
	 */
	public static final String LOGGING_INTERVAL = "logging.interval"; //$NON-NLS-1$
	/**
	 * Maximum size for each log
	 */
	public static final String LOGGING_MAXLOGSIZE = "logging.maxlogsize"; //$NON-NLS-1$
	/**
	 * The number of log files to keep
	 */
	public static final String LOGGING_ROLL = "logging.roll"; //$NON-NLS-1$

	/**
	 * Created with the default constructor, so its thread is not a daemon.
	 */
	private static Timer _timer = new Timer();

	private static final LinkedList<String> _logMsgList = new LinkedList<String>();

	/**
	 * Log initialization
	 * @param sName log block name
	 */
	public AsyncLog(final String sName) {
		super(sName);
		
		final String logFile = getProperty(LOGGING_FILE);
		// Missing or unparsable values come back as -1. An interval of -1 or 0 becomes 5000 ms, a
		// roll of -1 becomes 0, and a size of -1 disables rolling because _rollFile acts only on
		// positive sizes.
		final int interval = _getIntVal(getProperty(LOGGING_INTERVAL));
		final int maxSize = _getIntVal(getProperty(LOGGING_MAXLOGSIZE));
		final int roll = _getIntVal(getProperty(LOGGING_ROLL));

		_initTimer(logFile, interval <= 0 ? 5000 : interval, maxSize, -1 == roll ? 0 : roll);
	}

	private int _getIntVal(final String val) {
		if (null != val && val.length() != 0) {
			try {
				return Integer.parseInt(val);
			} catch (NumberFormatException ex) {
				final String msg = "Invalid number "+val+" in log configuration, ignored.";
				System.out.println(msg);
				System.err.println(msg);
				return -1;
			}
		}
		return -1;
	}

	// This is only used in _initTimer
	private static volatile boolean timerStarted = false;
	private synchronized void _initTimer(final String logFile, final int interval, final int maxSize, final int roll) {
		// timerStarted is static, so the settings passed by later instances are ignored.
		if (!timerStarted) {
			final TimerTask task = new _logTimerTask(logFile, maxSize, roll);
			_timer.schedule(task, interval, interval);
			timerStarted = true;
			// Running the task at shutdown writes out the messages queued since the last tick.
			Runtime.getRuntime().addShutdownHook(new Thread(task));
		}
	}

	/**
	 * Puts messages into a queue.
	 * 
	 * @param  formattedLogMessage formated log message.
	 * @param  t exception to be printed.
	 */
	@Override
	protected void write(String formattedLogMessage, Throwable t) {
		StringWriter writer= new StringWriter();
		// add the throwable details, if present
		if (null != t) {
			PrintWriter pWriter = null;
			try {
				pWriter = new PrintWriter(writer);
				t.printStackTrace(pWriter);
			} finally {
				if (null != pWriter) {
					pWriter.close();
				}
			}
		}
		// The message and its stack trace are added under one lock, so another thread's line
		// cannot land between them.
		synchronized(_logMsgList) {
			_logMsgList.add(formattedLogMessage);
			if (null != t) {
				_logMsgList.addLast(writer.getBuffer().toString());
			}
		}
	}

	/*
	 * Periodical task that retrieves data from the queue and save them to file.
	 */
	/**
	 * Timer task for log flushing task. It writes log message into a file.
	 */
	private static final class _logTimerTask extends TimerTask {
		private String _logFile;
		private int _maxSize;
		private int _roll;
		static long _cumulativeTime = 0;

		_logTimerTask(String logFile, int maxSize, int roll) {
			_logFile = logFile;
			_maxSize = maxSize;
			_roll = roll;
		}

		public void run() {
			// The queue is drained under the lock and the file is written outside it, so writers
			// wait only for the copy, not for file I/O.
			final List<String> msgList = new ArrayList<String>();
			synchronized (_logMsgList) {
				final int size = _logMsgList.size();
				for (int x = 0; x < size; x++) {
					msgList.add(_logMsgList.removeFirst());
				}
			}

			if (msgList.size() > 0) {
				OutputStream os = null;
				try {
					final Path f = nioPath.get(_logFile);
					_rollFile(f);
					os = Files.newOutputStream(f, StandardOpenOption.CREATE,
							StandardOpenOption.WRITE, StandardOpenOption.APPEND);
					for (int x = 0; x < msgList.size(); x++) {
						// getBytes encodes with the platform default charset.
						os.write(msgList.get(x).getBytes());
					}
				} catch (final Exception e) {
					e.printStackTrace(System.err);
					e.printStackTrace(System.out);
				} finally {
					if (null != os) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace(System.err);
							e.printStackTrace(System.out);
						}
					}
				}
			}
		}

		/**
		 * Returns false when the file cannot be sized, for instance before it first exists, or
		 * when any step fails; appending then continues to the current file. With roll 3, .3 is
		 * deleted, .2 moves to .3, .1 moves to .2 and the live file moves to .1. With roll 0 a
		 * full file is simply deleted.
		 */
		private boolean _rollFile(final Path logFile) {
			long lSize = 0;
			try {
				lSize = Files.size(logFile);
			} catch (final IOException e1) {
				return false;
			}
			if (_maxSize > 0 && lSize >= _maxSize) {
				if (_roll > 0) {
					Path oFile1 = nioPath.get(logFile.toAbsolutePath().toUri().toString() + '.' + Integer.toString(_roll));

					if (Files.exists(oFile1)) {
						try {
							Files.deleteIfExists(oFile1);
						} catch (final IOException e) {
							return false;
						}
					}

					for (int i = _roll - 1; i > 0; i--) {
						Path oFile2 = nioPath.get(logFile.toAbsolutePath().toUri().toString() + '.' + Integer.toString(i));

						if (Files.exists(oFile2)) {
							try {
								Files.move(oFile2, oFile1);
							} catch (final IOException e) {
								return false;
							}
						}

						// oFile1 always names the slot one above oFile2, so each existing file
						// shifts up by one.
						oFile1 = oFile2;
					}

					try {
						Files.move(logFile, oFile1);
					} catch (final IOException e) {
						return false;
					}
				} else {
					try {
						Files.deleteIfExists(logFile);
					} catch (final IOException e) {
						return false;
					}
				}

				return true;
			}
			return false;
		}
	}
}
