/*
 * Static helpers that set up and run standard Ant tasks (Jar, Javac, Expand, Copy, Delete, Mkdir)
 * on a given Project, turning string options into task settings. An option is applied only when it
 * is non-null, and for many only when it is also non-empty, so anything left unset keeps the
 * task's own default; boolean-like strings go through toBoolean. Output jar and temporary folder
 * paths are built from explicit names or project properties. Classpath references can be expanded
 * so that directory entries become the archives and class files inside them, and ${key}
 * placeholders in text can be filled from a regex table made from the project's properties.
 */
package com.selbedor.cosydist.ant;

import java.io.File;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.taskdefs.Delete;
import org.apache.tools.ant.taskdefs.Expand;
import org.apache.tools.ant.taskdefs.Jar;
import org.apache.tools.ant.taskdefs.Javac;
import org.apache.tools.ant.taskdefs.Manifest;
import org.apache.tools.ant.taskdefs.ManifestException;
import org.apache.tools.ant.taskdefs.Mkdir;
import org.apache.tools.ant.taskdefs.Zip;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.Reference;

public class AntTasksHelper extends Task {

	/**
	 * The manifest is chosen in priority order: a given Manifest object, then manifestString used
	 * as a file path, and otherwise a generated manifest with Built-By, Build-Version and, only if
	 * mainclass is non-empty, Main-Class.
	 */
	public static void buildJarFile(Project p, String compress, String keepcompression, String encoding,
			String filesonly, String defaultexcludes, String manifestString, String filesetmanifest, String update,
			String whenmanifestonly, String duplicate, String index, String manifestencoding, String roundup,
			String level, String mainclass, String version, Manifest manifest, File tempDir, File jarFile) {
		Jar j = new Jar();
		j.setTaskName("jar");
		j.setProject(p);
		j.setDestFile(jarFile);
		j.setBasedir(tempDir);

		if (compress != null && compress.length() != 0) {
			// Only "true", "yes" or "on" (any case) yield true, so a value such as "1" turns
			// compression off.
			j.setCompress(toBoolean(compress));
		}
		if (keepcompression != null && keepcompression.length() != 0) {
			j.setKeepCompression(toBoolean(keepcompression));
		}
		if (encoding != null && encoding.length() != 0) {
			j.setEncoding(encoding);
		}
		if (filesonly != null && filesonly.length() != 0) {
			j.setFilesonly(toBoolean(filesonly));
		}

		if (manifest != null) {
			try {
				j.addConfiguredManifest(manifest);
			}
			catch (ManifestException e) {
				// Wrapping the failure in BuildException makes the Ant build stop, unlike the
				// generated-manifest branch below, which only prints the error.
				throw new BuildException(e);
			}
		}
		else if (manifestString != null && manifestString.length() != 0) {
			j.setManifest(new File(manifestString));
		}
		else {
			try {
				if (manifest == null) {
					manifest = new Manifest();
					Manifest.Attribute mainClassAttribute = new Manifest.Attribute("Main-Class", mainclass);
					Manifest.Attribute usernameAttribute = new Manifest.Attribute("Built-By", p
							.getProperty("user.name"));
					// The version comes from the argument when non-empty and otherwise from the
					// project's "version" property, which may itself be null.
					Manifest.Attribute versionAttribute = new Manifest.Attribute("Build-Version", ((version != null) && !(version
							.equals(""))) ? version : p.getProperty("version"));
					if (mainclass != null && mainclass.length() != 0) {
						manifest.addConfiguredAttribute(mainClassAttribute);
					}
					manifest.addConfiguredAttribute(usernameAttribute);
					manifest.addConfiguredAttribute(versionAttribute);
				}
				j.addConfiguredManifest(manifest);
			}
			catch (ManifestException e) {
				// The jar is still built here, without the generated manifest.
				e.printStackTrace();
			}
		}
		if (filesetmanifest != null && filesetmanifest.length() != 0) {
			Jar.FilesetManifestConfig fmc = new Jar.FilesetManifestConfig();
			fmc.setValue(filesetmanifest);
			j.setFilesetmanifest(fmc);
		}
		if (update != null && update.length() != 0) {
			j.setUpdate(toBoolean(update));
		}
		if (whenmanifestonly != null && whenmanifestonly.length() != 0) {
			Zip.WhenEmpty we = new Zip.WhenEmpty();
			we.setValue(whenmanifestonly);
			j.setWhenmanifestonly(we);
		}
		if (duplicate != null && duplicate.length() != 0) {
			Zip.Duplicate d = new Zip.Duplicate();
			d.setValue(duplicate);
			j.setDuplicate(d);
		}
		if (index != null && index.length() != 0) {
			j.setIndex(toBoolean(index));
		}
		if (manifestencoding != null && manifestencoding.length() != 0) {
			j.setManifestEncoding(manifestencoding);
		}
		if (roundup != null && roundup.length() != 0) {
			j.setRoundUp(toBoolean(roundup));
		}
		if (level != null && level.length() != 0) {
			// A non-numeric level makes Integer.parseInt throw NumberFormatException before the
			// jar is built.
			j.setLevel(Integer.parseInt(level));
		}
		if (defaultexcludes != null && defaultexcludes.length() != 0) {
			j.setDefaultexcludes(toBoolean(defaultexcludes));
		}
		j.execute();
	}

	/**
	 * Unpacks dependencies into tempDir. A literal classpath wins over classpathref, and each of
	 * its entries is expanded as an archive; with a reference, directory entries have their
	 * top-level jars (except projectJarName) expanded, ".jar" entries are expanded, and any other
	 * entry is copied as a file.
	 */
	public static void extractDependencies(Project p, String classpath, String classpathref, File tempDir,
			String projectJarName) {
		Expand e = new Expand();
		e.setProject(p);
		e.setTaskName("unjar");
		// tempDir is created first so every expansion and copy has a target.
		createDirectory(p, tempDir);
		e.setDest(tempDir);
		if (classpath != null && !classpath.equals("")) {
			// split treats the separator as a regex; ":" and ";" have no special meaning there, so
			// they split literally.
			String[] cpath = classpath.split(p.getProperty("path.separator"));
			for (int i = 0; i < cpath.length; i++) {
				// One Expand task is reused, and setSrc replaces the source before each execute.
				e.setSrc(new File(cpath[i]));
				e.execute();
			}
		}
		else if (classpathref != null && !classpathref.equals("")) {
			Path path = p.getReference(classpathref);
			String[] cpath = path.toString().split(p.getProperty("path.separator"));
			for (int i = 0; i < cpath.length; i++) {
				File f = new File(cpath[i]);
				if (f.isDirectory()) {
					FileSet fs = new FileSet();
					fs.setExcludes(projectJarName);
					fs.setIncludes("*.jar");
					fs.setDir(new File(cpath[i]));
					DirectoryScanner ds = fs.getDirectoryScanner(p);
					String[] files = ds.getIncludedFiles();
					for (int j = 0; j < files.length; j++) {
						e.setSrc(new File(fs.getDir().getPath() + p.getProperty("file.separator") + files[j]));
						e.execute();
					}
				}
				else if (cpath[i].endsWith(".jar")) {
					e.setSrc(f);
					e.execute();
				}
				else {
					// Entries that are neither directories nor jars are copied unchanged into
					// tempDir.
					Copy c = new Copy();
					c.setProject(p);
					c.setTodir(tempDir);
					c.setFile(f);
					c.execute();
				}
			}
		}
	}

	public static void deleteTemporaryFiles(Project p, File tempDir) {
		Delete d = new Delete();
		d.setProject(p);
		d.setTaskName("delete");
		d.setDir(tempDir);
		d.execute();
	}

	public static void copyJavaFiles(Project p, FileSet src, String srcdir, String pathSeparator, File tempDir)
			{
		/*
		 * Copies Java sources into tempDir, either from src or from each srcdir entry.
		 * 
		 */
		Copy c = new Copy();
		c.setProject(p);
		c.setTodir(tempDir);
		if (src == null) {
			String[] srcList = srcdir.split(pathSeparator);
			for (int i = 0; i < srcList.length; i++) {
				FileSet fs = new FileSet();
				fs.setIncludes("**/*.java");
				fs.setDir(new File(srcList[i].trim()));
				c.addFileset(fs);
			}
		}
		else {
			c.addFileset(src);
		}
		c.execute();
	}

	public static void copyNonJavaFiles(Project p, FileSet src, String srcdir, String pathSeparator, String includes,
			String excludes, File tempDir, String projectJarName) {
		/*
		 * Copy all non java files that are not source files.
		 */
		Copy c = new Copy();
		c.setProject(p);
		c.setTodir(tempDir);
		if (src == null) {
			String[] srcList = srcdir.split(pathSeparator);
			StringBuilder sb = new StringBuilder("**/*.java **/*.class **/");
			sb.append(projectJarName);
			sb.append(" ");
			sb.append(excludes);
			for (int i = 0; i < srcList.length; i++) {
				FileSet fs = new FileSet();
				fs.setIncludes(includes);
				fs.setExcludes(sb.toString());
				fs.setDir(new File(srcList[i].trim()));
				c.addFileset(fs);
			}
		}
		else {
			// A given fileset is used as-is; includes, excludes and projectJarName are not applied
			// to it.
			c.addFileset(src);
		}
		c.execute();
	}

	public static void createDirectory(Project p, File directory) {
		Mkdir mkdir = new Mkdir();
		mkdir.setTaskName("mkdir");
		mkdir.setProject(p);
		mkdir.setDir(directory);
		mkdir.execute();
	}

	/**
	 * Resolves a reference id and splits it on pathSeparator. Each directory is replaced by the
	 * top-level jar, java and class files in it (except projectJarName), and other entries are
	 * kept verbatim. For example, "lib:extra.jar" where lib holds a.jar and b.jar gives
	 * "lib/a.jar:lib/b.jar:extra.jar".
	 */
	public static Path ReferenceToPath(Project p, String referenceString, String pathSeparator, String projectJarName) {
		Reference r = new Reference(p, referenceString);
		String[] ref = r.getReferencedObject().toString().split(pathSeparator);

		StringBuilder reference = new StringBuilder();
		File f = null;
		for (int i = 0; i < ref.length; i++) {
			f = new File(ref[i]);
			if (f.isDirectory()) {
				FileSet fs = new FileSet();
				fs.setDir(new File(ref[i]));
				fs.setExcludes(projectJarName);
				fs.setIncludes("*.jar,*.java,*.class");
				String[] includedFiles = fs.getDirectoryScanner(p).getIncludedFiles();
				// A directory with no matches adds nothing, so no empty segment or stray separator
				// appears.
				if (includedFiles.length == 0) {
					continue;
				}
				StringBuilder refer = new StringBuilder(new File(ref[i], includedFiles[0]).getPath());
				for (int j = 1; j < includedFiles.length; j++) {
					refer.append(pathSeparator);
					refer.append(new File(ref[i], includedFiles[j]).getPath());
				}
				// The separator is added only between parts, never at the start.
				if (reference.length() == 0) {
					reference.append(refer);
				}
				else {
					reference.append(pathSeparator);
					reference.append(refer);
				}
			}
			else {
				if (reference.length() == 0) {
					reference.append(ref[i]);
				}
				else {
					reference.append(pathSeparator);
					reference.append(ref[i]);
				}
			}
		}
		return new Path(p, reference.toString());
	}

	/**
	 * Callers here check for null first, since a null string would throw NullPointerException.
	 */
	public static boolean toBoolean(String s) {
		return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on");
	}

	/**
	 * Sources come from the src fileset or, failing that, from srcdir. The classpath comes from
	 * the Path object, then classpathString, then classpathref, which is expanded by
	 * ReferenceToPath. Most later options need only be non-null, so an empty string is passed
	 * through to Javac.
	 */
	public static void compileJavaFiles(Project p, String srcdir, String includes, String includesfile,
			String excludes, String excludesfile, String classpathString, String sourcepath, String bootclasspath,
			String classpathref, String sourcepathref, String bootclasspathref, String extdirs, String encoding,
			String nowarn, String debug, String debuglevel, String optimize, String deprecation, String target,
			String verbose, String depend, String includeAntRuntime, String includeJavaRuntime, String fork,
			String executable, String memoryInitialSize, String memoryMaximumSize, String failonerror, String source,
			String compiler, String listfiles, String tempdir, FileSet src, Path classpath, String pathSeparator,
			String projectJarName, File tempDir) {

		/*
		 * Compile java files from src (or srcdir) into tempDir
		 */
		Javac jc = new Javac();
		jc.setProject(p);
		jc.setDestdir(tempDir);
		jc.setTaskName("javac");
		if (includes != null && !includes.equals("")) {
			jc.setIncludes(includes);
		}
		if (excludes != null && !excludes.equals("")) {
			jc.setExcludes(excludes);
		}
		// Includes and excludes merged from the fileset are set after the string arguments, so
		// they replace them.
		if (src != null) {
			jc.setSrcdir(new Path(p, src.getDir(p).toString()));
			String[] excludesList = src.mergeExcludes(p);
			if (excludesList != null && excludesList.length > 0) {
				StringBuilder excl = new StringBuilder(excludesList[0]);
				for (int i = 1; i < excludesList.length; i++) {
					excl.append(" ");
					excl.append(excludesList[i]);
				}
				jc.setExcludes(excl.toString());
			}
			String[] includesList = src.mergeIncludes(p);
			if (includesList != null && includesList.length > 0) {
				StringBuilder incl = new StringBuilder(includesList[0]);
				for (int i = 1; i < includesList.length; i++) {
					incl.append(" ");
					incl.append(includesList[i]);
				}
				jc.setIncludes(incl.toString());
			}
		}
		else if (srcdir != null && !srcdir.equals("")) {
			jc.setSrcdir(new Path(p, srcdir));
		}
		if (sourcepath != null) {
			jc.setSourcepath(new Path(p, sourcepath));
		}
		if (classpath != null) {
			jc.setClasspath(classpath);
		}
		else if (classpathString != null && !classpathString.equals("")) {
			jc.setClasspath(new Path(p, classpathString));
		}
		else if (classpathref != null && !classpathref.equals("")) {
			jc.setClasspath(ReferenceToPath(p, classpathref, pathSeparator, projectJarName));
		}
		if (excludesfile != null) {
			jc.setExcludesfile(new File(excludesfile));
		}
		if (includesfile != null) {
			jc.setIncludesfile(new File(includesfile));
		}
		if (target != null) {
			jc.setTarget(target);
		}
		if (bootclasspath != null) {
			jc.setBootclasspath(new Path(p, bootclasspath));
		}
		// Set after sourcepath, so sourcepathref wins when both are given; bootclasspathref
		// likewise wins over bootclasspath.
		if (sourcepathref != null) {
			jc.setSourcepath(ReferenceToPath(p, sourcepathref, pathSeparator, projectJarName));
		}
		if (bootclasspathref != null) {
			jc.setBootclasspath(ReferenceToPath(p, bootclasspathref, pathSeparator, projectJarName));
		}
		if (extdirs != null) {
			jc.setExtdirs(new Path(p, extdirs));
		}
		if (encoding != null) {
			jc.setEncoding(encoding);
		}
		if (nowarn != null) {
			jc.setNowarn(toBoolean(nowarn));
		}

		if (debuglevel != null) {
			jc.setDebugLevel(debuglevel);
		}
		if (optimize != null) {
			jc.setOptimize(toBoolean(optimize));
		}
		if (deprecation != null) {
			jc.setDeprecation(toBoolean(deprecation));
		}
		if (verbose != null) {
			jc.setVerbose(toBoolean(verbose));
		}
		if (depend != null) {
			jc.setDepend(toBoolean(depend));
		}
		if (includeAntRuntime != null) {
			jc.setIncludeantruntime(toBoolean(includeAntRuntime));
		}
		if (includeJavaRuntime != null) {
			jc.setIncludejavaruntime(toBoolean(includeJavaRuntime));
		}
		if (fork != null) {
			jc.setFork(toBoolean(fork));
		}
		if (executable != null) {
			jc.setExecutable(executable);
		}
		if (memoryInitialSize != null) {
			jc.setMemoryInitialSize(memoryInitialSize);
		}
		if (memoryMaximumSize != null) {
			jc.setMemoryMaximumSize(memoryMaximumSize);
		}
		if (failonerror != null) {
			jc.setFailonerror(toBoolean(failonerror));
		}
		if (source != null) {
			jc.setSource(source);
		}
		if (compiler != null) {
			jc.setCompiler(compiler);
		}
		if (listfiles != null) {
			jc.setListfiles(toBoolean(listfiles));
		}
		if (tempdir != null) {
			jc.setTempdir(new File(tempdir));
		}
		// Unlike the options above, an empty debug string is ignored rather than read as false.
		if (debug != null && !debug.equals("")) {
			jc.setDebug(toBoolean(debug));
		}

		jc.execute();
	}

	/**
	 * Each row holds the regex "\$\{key\}" and the value. The key is quoted, so "a.b" matches
	 * only "${a.b}".
	 */
	public static String[][] prepareStringReplacementProperties(Project p) {
		// The table is a snapshot: properties defined after this call are not included.
		Hashtable<String,Object> props = p.getProperties();
		Object[] keysObject = props.keySet().toArray();
		String[] keys = new String[keysObject.length];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = keysObject[i].toString();
		}
		String[][] replacementTable = new String[keys.length][2];
		String start = "\\$\\{";
		String end = "\\}";

		for (int i = 0; i < keys.length; i++) {
			StringBuilder sb = new StringBuilder(start);
			sb.append(Pattern.quote(keys[i]));
			sb.append(end);
			replacementTable[i][0] = sb.toString();
			// String.valueOf turns a null property value into "null" instead of throwing.
			replacementTable[i][1] = String.valueOf(props.get(keys[i]));
		}
		return replacementTable;
	}

	/**
	 * The project argument is not used; the call only delegates.
	 */
	public static String insertPropertiesIntoString(String text, String[][] replacement, Project p) {
		return insertPropertiesIntoString(text, replacement);
	}

	public static String insertPropertiesIntoString(String s, String[][] replacement) {
		// Null or empty text is returned unchanged, without running any regex.
		if (s == null || s.length() == 0) return s;
		for (int i = 0; i < replacement.length; i++) {
			// Rows are applied in the table's order, and quoteReplacement keeps "$" and "\" in
			// values literal. For example, "v${version}" with the row for version "1.2" becomes
			// "v1.2".
			s = s.replaceAll(replacement[i][0], Matcher.quoteReplacement(replacement[i][1]));
		}
		return s;
	}

	/**
	 * Builds jardir, the file separator, then the name and ".jar"; jardir "dist", jarprefix "app"
	 * and version "1.0" give "dist/app-1.0.jar" on a system whose separator is "/".
	 */
	public static File toJarFile(Project p, String jardir, String jarname, String jarprefix, String version) {
		StringBuilder sb = new StringBuilder(128);
		if (jardir != null && !jardir.equals("")) {
			sb.append(jardir);
			sb.append(p.getProperty("file.separator"));
		}
		printJarName(p, jarname, jarprefix, version, sb);
		sb.append(".jar");
		return new File(sb.toString());
	}

	public static File toTempFolder(Project p, String jarname, String jarprefix, String version) {
		// A set temp.folder property is used verbatim; otherwise the folder is "target/" plus the
		// jar name without ".jar", e.g. "target/app-1.0".
		String temp = p.getProperty("temp.folder");
		StringBuilder sb = new StringBuilder(128);
		if (temp != null && !temp.equals("")) {
			sb.append(temp);
		}
		else {
			sb.append("target");
			sb.append(p.getProperty("file.separator"));
			printJarName(p, jarname, jarprefix, version, sb);
		}
		return new File(sb.toString());
	}

	/**
	 * An explicit jarname is used as-is with no version. Otherwise the base is jarprefix, then
	 * ant.project.name, then the project name, followed by "-" and the version, or the "version"
	 * property when the version is empty; the suffix is left out when both are empty.
	 */
	private static void printJarName(Project p, String jarname, String jarprefix, String version, StringBuilder sb) {
		if(jarname != null && jarname.length() > 0) {
			sb.append(jarname);
		} else {
			if(jarprefix != null && jarprefix.length() > 0) {
				sb.append(jarprefix);
			} else {
				if (p.getProperty("ant.project.name") != null
						&& !p.getProperty("ant.project.name").equals("")) {
					sb.append(p.getProperty("ant.project.name"));
				}
				else {
					sb.append(p.getName());
				}
			}
			String s = version;
			if(s == null || s.length() == 0) {
				s = p.getProperty("version");	
			}
			if(s != null && s.length() > 0) {
				sb.append("-");
				sb.append(s);
			}
		}
	}
}
