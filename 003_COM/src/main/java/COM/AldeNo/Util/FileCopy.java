/*
 * Copies a single file or the entries of a directory into a destination, optionally descending
 * into subdirectories. Every public copyDir, copyDirTree and copy overload funnels into
 * copyFiles(Path, Path, String, boolean). That method checks the source, works out the real
 * destination path, creates missing directories and then walks the source directory one level at a
 * time. The destination path gets either the source file name or the part of the source path after
 * startDir appended. Each regular entry ends in copyFile, which uses a channel transfer up to a
 * size limit and Files.copy beyond it. Subdirectories are copied only when copyRecursive is true,
 * through a recursive call with an empty startDir.
 */
package COM.AldeNo.Util;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.DirectoryIteratorException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import oracle.sites.nio.nioPath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * The FileCopy class provides methods to copy files. The methods defined in
 * this class supports copying of directory trees (one or more branches of a
 * directory hierarchy) or complete directories.
 * 
 * <P>
 * This is a NIO version of the class. Files larger than 100 MB are copied
 * with Files.copy() instead of a channel transfer.
 *
 */

public final class FileCopy {

	/**
	 * Private so the class, which has only static members, is never instantiated.
	 */
	private FileCopy() {
	};

	/**
	 * Logger shared by the whole class; copyFile writes its large-file warning and progress note
	 * here.
	 */
	private static Log log = LogFactory.getLog("oracle.wcsites.install");
	/**
	 * Prefix placed before every log message, followed by the method label.
	 */
	private static String classID = "FileCopy";

	/**
	 * copyDir() copies files as it is from source to destination.
	 * 
	 * <p>
	 * This method doesn't copy source files recursively. This method behaves
	 * similar to copyDirTree() if source file is a regular file
	 * (copyFiles(source, destination.include)).
	 * 
	 * <p>
	 * If source is a directory, The directory.include is not created in the
	 * destination.
	 *
	 * 
	 * @param srcFile
	 *            source file
	 * @param destFile
	 *            destination file
	 * 
	 * @throws IOException
	 */
	public static void copyDir(final Path srcFile, final Path destFile)
			throws IOException {

		// Empty startDir and copyRecursive false: a file source is copied as a file, and a
		// directory source has only its direct entries copied into destFile.
		copyFiles(srcFile, destFile, "", false);
	}

	/**
	 * copyDir() copies files as it is from source to destination.
	 * 
	 * <p>
	 * This method doesn't copy source files recursively. This method behaves
	 * similar to copyDirTree() if source file is a regular file.
	 * 
	 * <p>
	 * If source is a directory, The directory.include is not created in the
	 * destination.
	 *
	 * 
	 * @param srcPathName
	 *            source file path name
	 * @param destPathName
	 *            destination file path name
	 * 
	 * @throws IOException
	 */
	public static void copyDir(final String srcPathName,
			final String destPathName) throws IOException {

		copyFiles(srcPathName, destPathName, "", false);
	}

	/**
	 * copyDir() copies files as it is from source to destination.
	 * 
	 * <p>
	 * copyDir() method behaves similar to copyDirTree() except that it doesn't
	 * copies recursively.
	 * 
	 * <p>
	 * This method doesn't copies source files recursively. This method behaves
	 * similar to copyDirTree() if source file is a regular file
	 * copyFiles(source, destination.includeStartDir).
	 * 
	 * <p>
	 * If source is a directory, this method will create startDir.include
	 * directory in the destination if it doesn't exists.
	 * 
	 * @param srcDir
	 *            source branch/file path name
	 * @param destDir
	 *            destination path name for the branch/file
	 * @param startDir
	 *            name of a node in the directory tree hierarchy (can be root)
	 * 
	 * @throws IOException
	 */
	public static void copyDir(final Path srcDir, final Path destDir,
			final String startDir) throws IOException {

		// Same as copyDirTree(Path, Path, String) except that copyRecursive is false, so the
		// startDir suffix is still appended to destDir but subdirectories are not descended into.
		copyFiles(srcDir, destDir, startDir, false);
	}

	/**
	 * copyDir() copies files as it is from source to destination.
	 * 
	 * <p>
	 * copyDir() method behaves similar to copyDirTree() except that it doesn't
	 * copies recursively.
	 * 
	 * <p>
	 * The startDir argument is not used; the copy behaves like
	 * copyDir(srcPathName, destPathName).
	 * 
	 * @param srcPathName
	 *            source branch/file path name
	 * @param destPathName
	 *            destination path name for the branch/file
	 * @param startDir
	 *            name of a node in the directory tree hierarchy (not used)
	 * 
	 * @throws IOException
	 */
	public static void copyDir(final String srcPathName,
			final String destPathName, final String startDir)
			throws IOException {

		copyFiles(srcPathName, destPathName, "", false);
	}

	/**
	 * copyDirTree() merely copies a branch (a node in the directory tree
	 * hierarchy) to the destination file name using the same branch.
	 * 
	 * <p>
	 * If the destination file is undefined, a new file with same name is
	 * created.
	 * 
	 * <p>
	 * If the destination file is a directory, all the contents pointed by
	 * source file is copied into the destination directory.
	 * 
	 * <p>
	 * If the all the files are successfully copied, method closes both source
	 * and destination file.
	 * 
	 * <p>
	 * This method will create source's base startDir in the destination if it
	 * doesn't exists. ie. if the user wants to copy /usr/local/shared/bin into
	 * /usr/local2/shared/bin then the call to copyDirTree() method should look
	 * like following;
	 * 
	 * copyDirTree("/usr/local/shared/bin", "/usr/local2/shared/bin", "bin");
	 * copyDirTree("/usr/local/shared/bin", "/usr/local2/shared/", "bin");
	 * 
	 * <p>
	 * Following wouldn't work;
	 * 
	 * copyDirTree("/usr/local/share/bin", "/usr/local2/shared", "/bin/");
	 * 
	 * @param srcFile
	 *            source branch/file path
	 * @param destFile
	 *            destination path for the branch/file
	 * @param startDir
	 *            name of a node in the directory tree hierarchy (can be root)
	 * 
	 * @throws IOException
	 */
	public static void copyDirTree(final Path srcFile, final Path destFile,
			final String startDir) throws IOException {

		// The only Path overload that sets copyRecursive, so nested directories are recreated
		// under the computed destination.
		copyFiles(srcFile, destFile, startDir, true);
	}

	/**
	 * copyDirTree() merely copies a branch (a node in the directory tree
	 * hierarchy) to the destination file name using the same branch.
	 * 
	 * <p>
	 * If the destination file is undefined, a new file with same name is
	 * created.
	 * 
	 * <p>
	 * If the destination file is a directory, all the contents pointed by
	 * source file is copied into the destination directory.
	 * 
	 * <p>
	 * If the all the files are successfully copied, method closes both source
	 * and destination file.
	 * 
	 * <p>
	 * This method will create source's base startDir in the destination if it
	 * doesn't exists. ie. if the user wants to copy /usr/local/shared/bin into
	 * /usr/local2/shared/bin then the call to copyDirTree() method should look
	 * like following;
	 * 
	 * copyDirTree("/usr/local/shared/bin", "/usr/local2/shared/bin", "bin");
	 * copyDirTree("/usr/local/shared/bin", "/usr/local2/shared/", "bin");
	 * 
	 * <p>
	 * Following wouldn't work;
	 * 
	 * copyDirTree("/usr/local/share/bin", "/usr/local2/shared", "/bin/");
	 * 
	 * @param srcPathName
	 *            source branch/file path name
	 * @param destPathName
	 *            destination path name for the branch/file
	 * @param startDir
	 *            name of a node in the directory tree hierarchy (can be root)
	 * 
	 * @throws IOException
	 */
	public static void copyDirTree(final String srcPathName,
			final String destPathName, final String startDir)
			throws IOException {

		// Recursive like the Path version; the strings are turned into Paths by the String
		// copyFiles overload.
		copyFiles(srcPathName, destPathName, startDir, true);
	}

	/**
	 * copyDirTree() copies the contents pointed by the source file to the
	 * destination. This variant doesn't copy recursively.
	 * 
	 * <p>
	 * If the destination file is undefined, a new file with same name is
	 * created.
	 * 
	 * <p>
	 * If the destination file is a directory, the contents pointed by source
	 * file is copied into the destination directory.
	 * 
	 * <p>
	 * If the all the files are successfully copied, method closes both source
	 * and destination file.
	 * 
	 * <p>
	 * copyDirTree("/usr/local/shared/bin", "/usr/local2/shared/bin"); 	
	 * //This will create local2/shared in the destination if not exists.
	 * 
	 * @param srcFile
	 *            source branch/file path
	 * @param destFile
	 *            destination path for the branch/file
	 * 
	 * @throws IOException
	 */
	public static void copyDirTree(final Path srcFile, final Path destFile)
			throws IOException {

		copyFiles(srcFile, destFile, "", false);
	}

	/**
	 * copyDirTree() copies the contents pointed by the source file to the
	 * destination. This variant doesn't copy recursively.
	 * 
	 * <p>
	 * If the destination file is undefined, a new file with same name is
	 * created.
	 * 
	 * <p>
	 * If the destination file is a directory, the contents pointed by source
	 * file is copied into the destination directory.
	 * 
	 * <p>
	 * If the all the files are successfully copied, method closes both source
	 * and destination file.
	 * 
	 * <p>
	 * copyDirTree("/usr/local/shared/bin", "/usr/local2/shared/bin"); 	
	 * //This will create local2/shared in the destination if not exists.
	 * 
	 * @param srcPathName
	 *            source branch/file path name
	 * @param destPathName
	 *            destination path for the branch/file
	 * 
	 * @throws IOException
	 */
	public static void copyDirTree(final String srcPathName,
			final String destPathName) throws IOException {

		copyFiles(srcPathName, destPathName, "", false);
	}

	/**
	 * Copies srcFile to destFile. If source file is
	 * "/usr/local/shared/imf/pageBuilder.ear" and the destination file is an
	 * existing directory "/usr/local2/share/imf" then the method will create a
	 * file with same base name i.e. "pageBuilder.ear" in the destination.
	 * 
	 * <p>
	 * If the destination file is undefined, a new file with same name is
	 * created.
	 * 
	 * <p>
	 * If the all the files are successfully copied, method closes both source
	 * and destination file.
	 * 
	 * @param srcPathName
	 *            source branch/file path name
	 * @param destPathName
	 *            destination path for the branch/file
	 * @param startDir
	 *            name of a node in the directory tree hierarchy (can be empty)
	 * @param copyRecursive
	 *            whether sub directories are copied as well
	 * 
	 * @throws IOException
	 */
	public static void copyFiles(final String srcPathName,
			final String destPathName, final String startDir,
			final boolean copyRecursive) throws IOException {

		// Builds both Paths with nioPath.get and delegates; all checks and copying happen in the
		// Path overload.
		copyFiles(nioPath.get(srcPathName), nioPath.get(destPathName),
				startDir, copyRecursive);
	}

	/**
	 * Does the real work for every public overload. A missing or unreadable source throws
	 * IOException before anything is created. For a file source, destFile is adjusted first and
	 * then copyFile writes it. For a directory source, the destination directory is computed and
	 * created, and each entry of that one level is copied. Recursive calls pass an empty startDir,
	 * so the startDir suffix logic runs only at the top level.
	 */
	public static void copyFiles(final Path srcFile, final Path inputDestFile,
			final String startDir, final boolean copyRecursive)
			throws IOException {

		// A local variable is needed because the parameter is final and the destination is
		// rewritten below, either when it is an existing directory or when startDir applies.
		Path destFile = inputDestFile;

		String fileFromSourceDir;

		String srcFileName;
		String fileForDestination;

		// Both checks run before any directory is created, so a bad source leaves the destination
		// untouched.
		if (!Files.exists(srcFile)) {
			throw new IOException("Specified source file is not found: "
					+ srcFile);
		}

		if (!Files.isReadable(srcFile)) {
			throw new IOException("Specified source file is unreadable: "
					+ srcFile);
		}

		if (Files.isRegularFile(srcFile)) {
			// A missing destination is taken as the target file name, so only its parent chain is
			// created; parent() supplies a directory even when destFile has no parent, such as a
			// bare relative name.
			if (!Files.exists(destFile)) {
				// This part doesn't create destFile itself as a directory,
				// only its parent; destFile is created as a file when copied.
				final Path parentDirectory = parent(destFile);
				if (!Files.exists(parentDirectory)) {
					Files.createDirectories(parentDirectory);
				}
			} else {
				// Copying into an existing directory keeps the source name: source /a/x.ear and
				// destination /d give /d/x.ear. An existing regular file stays the target path as
				// given.
				if (Files.isDirectory(destFile)) {
					destFile = nioPath.get(destFile
							+ destFile.getFileSystem().getSeparator()
							+ srcFile.getFileName());
				}
			}
		} else if (Files.isDirectory(srcFile)) {
			// A directory is never copied into a regular file; a missing destination is allowed
			// and is created below.
			if (Files.isRegularFile(destFile)) {
				throw new IOException("Can't copy a directory " + srcFile
						+ " into a file " + destFile);
			}

			// This is to make sure that the source file must have startDir node
			// name in the directory tree.

			// we need to append the startDir in the destination file name as the
			// user's intention is same.
			String srcDir = srcFile.toString();

			// Stays empty when no startDir is given; indexOf of an empty string is 0, and that
			// index is then used only behind startDir.length() > 0 checks.
			String Start = ""; // Start is the startDir node name to look for
			if (startDir.length() > 0) {
				Start = startDir;
			}

			// converting all the strings to lower case because we don't use
			// toRealPath() resolution. assuming user will give correct start
			// string.
			Start = Start.toLowerCase();
			// Both strings are lowercased so startDir matches regardless of case; the suffix later
			// appended to the destination comes from this lowercased copy.
			srcDir = srcDir.toLowerCase();

			// indexOf takes the first occurrence of the text anywhere in the path, not necessarily
			// a whole path node; for example, bin in /cabinet/bin is found at index 3.
			final int indexStartDir = srcDir.indexOf(Start);

			// A non-empty startDir that is absent from the source path aborts before the
			// destination is created.
			if (startDir.length() > 0 && indexStartDir < 0) {
				throw new IOException(
						"Internal Error: Speficied startDir was not found: "
								+ srcFile + " " + startDir);
			}

			if (startDir.length() > 0) {
				// The idea is that the character immediately after the startDir
				// node should be the separator (because the user wanted all
				// the nodes under the startDir). We assume that the startDir
				// passed by the user is the node in the source directory path
				// past which everything is copied.

				final String destStrg = destFile.toString();
				String sepr = "";

				// A placeholder that is never a separator; it is kept when startDir runs to the
				// end of srcDir, so that no character follows it.
				char srcStartChar = '0';
				if (indexStartDir + startDir.length() < srcDir.length()) {
					srcStartChar = srcDir
							.charAt(indexStartDir + startDir.length());
				}

				final char destEndChar = destStrg.charAt(destStrg.length() - 1);
				final String separator = destFile.getFileSystem()
						.getSeparator();
				final char separatorChar = separator.charAt(0);

				// A separator is inserted only when neither side supplies one. For srcDir
				// /a/bin/x, startDir bin and dest /d, indexStartDir is 3 and the next character is
				// /, so sepr stays empty and destFile becomes /d/x. With srcDir /a/bin the suffix
				// is empty, srcStartChar stays '0', and destFile becomes /d/.
				if (destEndChar != separatorChar
						&& srcStartChar != separatorChar) {
					sepr = "" + separatorChar;
				}

				destFile = nioPath.get(destFile.toString() + sepr
						+ srcDir.substring(indexStartDir + startDir.length()));
			}

			// Creates the whole missing chain, so the per-entry copies below always have an
			// existing directory to write into.
			if (!Files.exists(destFile)) {
				Files.createDirectories(destFile);
			}
		}

		// Sub directories are copied by calling this method recursively
		if (Files.isRegularFile(srcFile)) {
			// For a file source, destFile is by now the final file path worked out above.
			copyFile(srcFile, destFile);
		} else if (Files.isDirectory(srcFile)) {
			try {
				try (DirectoryStream<Path> stream = Files
						.newDirectoryStream(srcFile)) {
					// Entries are processed in the order the directory stream returns them;
					// nothing is sorted.
					for (final Path file : stream) {
						fileFromSourceDir = file.getFileName().toString();

						// Child paths are rebuilt by joining strings with the file system
						// separator instead of using file directly.
						srcFileName = srcFile
								+ srcFile.getFileSystem().getSeparator()
								+ fileFromSourceDir;
						fileForDestination = destFile
								+ destFile.getFileSystem().getSeparator()
								+ fileFromSourceDir;

						// A subdirectory recurses only when copyRecursive is set, and the
						// recursive call uses the child destination path as is. Every other entry,
						// including a subdirectory when copyRecursive is false, is handed to
						// copyFile.
						if (Files.isDirectory(nioPath.get(srcFileName))
								&& copyRecursive) {
							copyFiles(nioPath.get(srcFileName),
									nioPath.get(fileForDestination), "",
									copyRecursive);
						} else {
							copyFile(nioPath.get(srcFileName),
									nioPath.get(fileForDestination));
						}
					}
				}

			} catch (DirectoryIteratorException x) {
				// I/O error encounted during the iteration, the cause is an
				// IOException
				throw new IOException(x);
			}
		}
	}

	/**
	 * Copies one regular file to exactly the destFile path given. Sources up to safeLimit go
	 * through a FileChannel transfer. Larger ones never open the destination channel, leave
	 * isCopied false and fall through to Files.copy after the source channel is closed.
	 */
	private static void copyFile(final Path srcFile, final Path destFile)
			throws IOException {

		// Copy one file to another.
		boolean isCopied = false;
		FileChannel destChannel = null;
		FileChannel srcChannel = null;
		try {
			// 100 * 1024 * 1000 = 102,400,000 bytes, the threshold the log message calls 100 MB; a
			// source of exactly that size still takes the channel path.
			final long safeLimit = 100 * 1024 * 1000;
			// Files up to 100 MB are transferred through the channels;
			// larger files are copied with Files.copy() below.
			srcChannel = FileChannel.open(srcFile, StandardOpenOption.READ);
			final long srcSize = srcChannel.size();
			if (srcSize <= safeLimit) {
				// The destination is opened only under the limit; CREATE with TRUNCATE_EXISTING
				// makes a new file or empties an existing one before the write from position 0.
				destChannel = FileChannel.open(destFile,
						StandardOpenOption.CREATE, StandardOpenOption.WRITE,
						StandardOpenOption.TRUNCATE_EXISTING);

				destChannel.transferFrom(srcChannel, 0, srcChannel.size());
				isCopied = true;
			}
		} finally {
			// Both channels are closed on every path, including when opening or transferring
			// throws; destChannel stays null when the source was too large.
			if (srcChannel != null) {
				srcChannel.close();
			}
			if (destChannel != null) {
				destChannel.close();
			}
		}

		// Reached only for sources larger than safeLimit; Files.copy is called with no copy
		// options.
		if (!isCopied) {
			log.warn(classID
					+ ".copyFiles: Size of the file is more than 100 MB. "
					+ "If this file is war file (or part of the war file) "
					+ "then upgrade could fail later. We are just trying to upgrade");
			log.info(classID
					+ ".copyFiles: Copying a large file so it may take few minutes. wait!!!");
			Files.copy(srcFile, destFile);
		}
	}

	/**
	 * Same as copyDir(srcFile, destFile); it doesn't copy recursively. To copy
	 * recursively call copyDirTree().
	 * 
	 * @param srcFile
	 * @param destFile
	 * @throws IOException
	 */
	public static void copy(final Path srcFile, final Path destFile)
			throws IOException {

		// Non-recursive: the same as copyFiles(srcFile, destFile, "", false).
		copyDir(srcFile, destFile);
	}

	/**
	 * Always returns a directory, even for a path with no parent. A parentless absolute path (a
	 * root) maps to the separator string. A single relative name such as out.txt maps to the
	 * user.dir working directory. Used only to decide which directories to create before a file
	 * copy.
	 */
	private static Path parent(final Path file) {
		Path path = file.getParent();
		if (null == path) {
			if (file.isAbsolute()) {
				return nioPath.get(file.getFileSystem().getSeparator());
			} else {
				return nioPath.get(System.getProperty("user.dir"));
			}
		}
		return path;
	}

}
