/*
 * Builds a jar by running a sequence of helper steps that share one temporary folder: dependencies
 * named by the classpath are extracted into it, the sources are compiled into it, non-Java files
 * and optionally the Java sources are copied in, and the folder is then packed into the jar file.
 * Every string attribute is stored only after project properties are substituted into it, using a
 * replacement array that getProperties() builds once and then caches. execute() must first run
 * prepare(), which fills in the path separator, the source directory and the temp.folder property
 * before any helper reads them. The temporary folder is deleted at the end unless the temp.delete
 * property is "false".
 */
package com.selbedor.cosydist.ant;

import java.io.File;

import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Manifest;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;

/**
 * Jar Assambler, JAR utility for compressing Java classes in JAR file
 * used in distribution.
 *
 */
public class JarAssambler extends Task {

    /**
     * The same constant is passed to the dependency extraction, compilation and non-Java copy
     * calls, so all three steps see the same name.
     */
    private static final String PROJECT_JAR_NAME = "cosydist.jar";
    
    /*
     * Java compilator related parameters
     */

    private String srcdir = null;
    /**
     * Used twice, for compilation and for copying non-Java files, so a pattern here filters both
     * steps.
     */
    private String includes = null;
    private String includesfile = null;
    /**
     * Like includes, this is passed both to compilation and to the non-Java copy.
     */
    private String excludes = null;
    private String excludesfile = null;
    /**
     * Holds the classpath attribute after setClasspath has rewritten both ";" and ":" to
     * pathSeparator. It feeds dependency extraction as well as compilation.
     */
    private String classpathString = null;
    private String sourcepath = null;
    private String bootclasspath = null;
    private String classpathref = null;
    private String sourcepathref = null;
    private String bootclasspathref = null;
    private String extdirs = null;
    /**
     * Passed to both the compiler call and the jar build.
     */
    private String encoding = null;
    private String nowarn = null;
    private String debug = null;
    private String debuglevel = null;
    private String optimize = null;
    private String deprecation = null;
    private String target = null;
    private String verbose = null;
    private String depend = null;
    private String includeAntRuntime = null;
    private String includeJavaRuntime = null;
    private String fork = null;
    private String executable = null;
    private String memoryInitialSize = null;
    private String memoryMaximumSize = null;
    private String failonerror = null;
    private String source = null;
    private String compiler = null;
    private String listfiles = null;
    /**
     * When non-empty, prepare() copies it into the project property temp.folder before
     * toTempFolder runs. It is also passed on to compileJavaFiles.
     */
    private String tempdir = null; // Temporary directory for compiled files

    /*
     *  Jar packaging related parameters 
     */
    
    private String jardir = null;
    /**
     * Passed to both toTempFolder and toJarFile, together with jarname and version.
     */
    private String jarprefix = null;
    
    /**
     * This and the packaging fields below are handed unchanged to buildJarFile. Null means the
     * attribute was never set.
     */
    private String compress = null;
    private String keepcompression = null;
    private String filesonly = null;
    private String defaultexcludes = null;
    private String manifestString = null;
    private String filesetmanifest = null;
    private String update = null;
    private String whenmanifestonly = null;
    private String duplicate = null;
    private String index = null;
    private String manifestencoding = null;
    private String roundup = null;
    private String level = null;
    private String mainclass = null;
    private String jarname = null;

    /* Other parameters */
    
    /**
     * Path separator as defined for the operating system.
     * On the Windows it is ";". Otherwise it is ":".
     */
    private String pathSeparator = null;

    /**
     * Passed to toTempFolder, toJarFile and buildJarFile.
     */
    private String version = null;
    
    /* Support for nested elements */
    
    private Manifest manifest = null;
    /**
     * Set by addSrc or addConfiguredSrc. Each call replaces the previous value, so only the last
     * nested src fileset is kept.
     */
    private FileSet src = null;
    /**
     * The nested classpath element goes only to compilation, while classpathString also drives
     * dependency extraction.
     */
    private Path classpath = null;
    /**
     * Null until the first getProperties() call, which every setter makes. After that it is the
     * cached replacement table.
     */
    private String[][] properties = null;
    /**
     * When non-null, this overrides the include.java.files property in execute().
     */
    private String includesources = null;

    /**
     * Constructor
     */
    public JarAssambler() {
        super();
    }
    
    public void execute() {
        // Must come first, because toTempFolder and the copy helpers rely on the pathSeparator,
        // srcdir and temp.folder values that prepare() sets.
        prepare();

        // Resolve temporary folder and target jar file.
        File tempDir = AntTasksHelper.toTempFolder(getProject(), jarname, 
        	jarprefix, version);
        // Resolved before any work starts, from the same jarname, prefix and version used for the
        // temporary folder.
        File jarFile = AntTasksHelper.toJarFile(getProject(), jardir, 
        	jarname, jarprefix, version);

        // Extract dependencies into temporary folder
        AntTasksHelper.extractDependencies(getProject(), classpathString, 
        	classpathref, tempDir, PROJECT_JAR_NAME);
        
        // Compile source code into temporary folder
        AntTasksHelper.compileJavaFiles(
        	getProject(),
        	srcdir,
        	includes,
        	includesfile,
        	excludes,
        	excludesfile,
        	classpathString,
        	sourcepath,
        	bootclasspath,
        	classpathref,
        	sourcepathref,
        	bootclasspathref,
        	extdirs,
        	encoding,
        	nowarn,
        	debug,
        	debuglevel,
        	optimize,
        	deprecation,
        	target,
        	verbose,
        	depend,
        	includeAntRuntime,
        	includeJavaRuntime,
        	fork,
        	executable,
        	memoryInitialSize,
        	memoryMaximumSize,
        	failonerror,
        	source,
        	compiler,
        	listfiles,
        	tempdir,
        	src,
        	classpath,
        	pathSeparator,
        	PROJECT_JAR_NAME,
        	tempDir
        );
        
        // Include non-java files
        AntTasksHelper.copyNonJavaFiles(getProject(), src, srcdir, pathSeparator, 
        		includes, excludes, tempDir, PROJECT_JAR_NAME);

        // On demand, include java files if attribute includesources (when not given, 
        // property include.java.files) is set to true
        String includeJavaFiles = includesources != null ? includesources 
        	: getProject().getProperty("include.java.files");
        // equalsIgnoreCase returns false for null, so when neither the attribute nor the property
        // is set, no sources are copied. "TRUE" and "True" are accepted.
        if("true".equalsIgnoreCase(includeJavaFiles)) {
        	// Unlike copyNonJavaFiles, this call gets no includes or excludes patterns, only the
        	// fileset and srcdir.
        	AntTasksHelper.copyJavaFiles(getProject(), src, srcdir, pathSeparator, 
        		tempDir);
        }
        
        /* Build jar archive */
        AntTasksHelper.buildJarFile(
        	getProject(),
        	compress,
        	keepcompression,
        	encoding,
        	filesonly,
        	defaultexcludes,
        	manifestString,
        	filesetmanifest,
        	update,
        	whenmanifestonly,
        	duplicate,
        	index,
        	manifestencoding,
        	roundup,
        	level,
        	mainclass,
        	version,
        	manifest,
        	tempDir,
        	jarFile
        );
        
        /* Delete temporary files */
        
        // Keep temporary files if temp.delete is set to false
        String delete = getProject().getProperty("temp.delete");
        // Only "false", in any letter case, keeps the folder. An unset property or any other
        // value, such as "no", leads to deletion.
        if("false".equalsIgnoreCase(delete)) {
        	// This logs through the Ant task, so the message appears in the build output with this
        	// task's name.
        	log("Temporary files are not deleted.");
        }
        else {
        	// Runs last, after buildJarFile, so the jar is built before its input folder is
        	// removed.
        	AntTasksHelper.deleteTemporaryFiles(getProject(), tempDir);			
        }
    }
    
    
    /**
     * Prepare jar assembler.
     * Complete not defined optional attributes.
     */
    private void prepare() {
    	
        // Runs the inherited Task.execute() before the defaults below are filled in.
        super.execute();
        
        // An explicit pathSeparator attribute wins. Otherwise the path.separator property is used,
        // for example ":" on Linux.
        if(pathSeparator==null) {
        	pathSeparator = getProject().getProperty("path.separator");
        }
        
        // Fallback chain: the srcdir attribute, then the src property, then basedir. With neither
        // srcdir nor src given and basedir "/work", srcdir becomes "/work".
        if(srcdir==null) {     // derive source directory?
        	srcdir = getProject().getProperty("src");
        	if(srcdir==null) { 
        		srcdir = getProject().getProperty("basedir");
        	}
        }
        
        // An empty attribute is treated like an unset one, so temp.folder keeps whatever value it
        // already had.
        if(tempdir!=null && !tempdir.equals("")) {  // derive temporary directory?
        	// Override default temporary directory
        	getProject().setProperty("temp.folder", tempdir);
        }
    }
     
    
    /**
     * Prepares the property replacement array on first use and
     * returns the cached array afterwards.
     * 
     * @return Array of property names and values.
     */
    public String[][] getProperties() {
        // The first setter Ant calls triggers this. The array is built once and never rebuilt, so
        // later setters reuse that first table.
        if(properties==null) {
            // The table is built from the current project, so it reflects the properties as they
            // stand at that moment.
            properties = AntTasksHelper.prepareStringReplacementProperties(getProject());
        }
        // Each call returns the same array instance.
        return properties;
    }

    /**
     * Attribute values are resolved over the properties in the calling 
     * project before they are stored.
     */

    /* Compiler attributes have the same name as the javac task originals.
     */
 
    public void setTarget(String target) {
        // Every attribute setter follows this pattern: it resolves the raw value against the
        // cached property table and the project, then stores the result.
        this.target = AntTasksHelper.insertPropertiesIntoString(target, 
        	getProperties(), getProject());
    }

    /**
     * The resolved includes value is used both for compiling and for copying non-Java files.
     */
    public void setIncludes(String includes) {
        this.includes = AntTasksHelper.insertPropertiesIntoString(includes, 
        	getProperties(), getProject());
    }

    /**
     * The resolved excludes value is applied to both the compile step and the non-Java copy.
     */
    public void setExcludes(String excludes) {
        this.excludes = AntTasksHelper.insertPropertiesIntoString(excludes,
        	getProperties(), getProject());
    }

    /**
     * Setting this attribute skips the src and basedir fallbacks in prepare().
     */
    public void setSrcdir(String srcdir) {
        this.srcdir = AntTasksHelper.insertPropertiesIntoString(srcdir, 
        	getProperties(), getProject());
    }
    
    public void setClasspath(String classpath) {
    	// This overwrites any pathSeparator set earlier by attribute. A setPathSeparator call that
    	// runs after this one still wins in prepare(), so the result depends on attribute order.
    	pathSeparator = getProject().getProperty("path.separator");
        // Both ";" and ":" become the separator; with ":" as separator, "a.jar;b.jar" becomes
        // "a.jar:b.jar". A drive letter's colon, as in "C:\lib\a.jar", is kept.
        this.classpathString = AntTasksHelper.insertPropertiesIntoString(classpath, 
        	getProperties(), getProject()).replaceAll(";", pathSeparator).
        	replaceAll("(?<!(^|;)[A-Za-z]):", pathSeparator);
    }
    
    /**
     * Passed to both extractDependencies and compileJavaFiles, alongside classpathString.
     */
    public void setClasspathref(String classpathref) {
        this.classpathref = AntTasksHelper.insertPropertiesIntoString(classpathref, 
        	getProperties(), getProject());
    }

    public void setDebug(String debug) {
        this.debug = AntTasksHelper.insertPropertiesIntoString(debug, 
        	getProperties(), getProject());
    }

    public void setSource(String source) {
        this.source = AntTasksHelper.insertPropertiesIntoString(source, 
        	getProperties(), getProject());
    }

    /* Equivalent Jar packaging task attributes have the same name as the 
     * original Jar tag attributes.
     */

    public void setJarprefix(String jarprefix) {
        // The prefix is combined with jarname and version when both the temporary folder and the
        // jar file are resolved.
        this.jarprefix = AntTasksHelper.insertPropertiesIntoString(jarprefix, 
        	getProperties(), getProject());
    }
    
    public void setJardir(String jardir) {
        // Shares its field with setDestdir.
        this.jardir = AntTasksHelper.insertPropertiesIntoString(jardir, 
        	getProperties(), getProject());
    }

    /**
     * Destination directory of the jar file, same as jardir.
     * 
     * @param destdir
     */
    public void setDestdir(String destdir) {
        // Writes the same field as setJardir, so whichever of destdir and jardir is set last
        // determines the output directory.
        this.jardir = AntTasksHelper.insertPropertiesIntoString(destdir, 
        	getProperties(), getProject());
    }
    /**
     * Stored as text and handed to buildJarFile unparsed.
     */
    public void setCompress(String compress) {
        this.compress = AntTasksHelper.insertPropertiesIntoString(compress, 
        	getProperties(), getProject());
    }
    
    public void setMainclass(String mainclass) {
        // Handed to buildJarFile along with the version and both manifest sources.
        this.mainclass = AntTasksHelper.insertPropertiesIntoString(mainclass, 
        	getProperties(), getProject());
    }
    
    /**
     * Project version.
     * @param version
     */
    public void setVersion(String version) {
        // The same resolved version names the temporary folder and the jar, and is passed to the
        // jar build.
        this.version = AntTasksHelper.insertPropertiesIntoString(version, 
        	getProperties(), getProject());
    }
    
    /* Nested elements */
    
    public Manifest createManifest() {
        // The returned object is not stored here. The manifest field changes only through
        // addManifest or addConfiguredManifest.
        return new Manifest();
    }
    public void addManifest(Manifest manifest) {
        // Replaces any earlier manifest, so the last nested manifest wins.
        this.manifest = manifest;
    }
    
    public void addConfiguredManifest(Manifest manifest) {
        // Also overwrites the field, with the same last-wins rule as addManifest.
        this.manifest = manifest;
    }

    public FileSet createSrc() {
        // Not stored here. The src field is filled only by addSrc or addConfiguredSrc.
        return new FileSet();
    }
    
    public void addSrc(FileSet src) {
        // Overwrites any fileset added earlier.
        this.src = src;
    }
    
    public void addConfiguredSrc(FileSet src) {
        // Last call wins, as in addSrc.
        this.src = src;
    }
    
    public Path createClasspath() {
        // The new Path is bound to the calling project. It is not stored until an add method
        // receives it.
        return new Path(getProject());
    }
    
    public void addClasspath(Path classpath) {
        // Replaces any earlier nested classpath.
        this.classpath = classpath;
    }
    
    public void addConfiguredClasspath(Path classpath) {
        // Overwrites the field, so only one nested classpath is used.
        this.classpath = classpath;
    }
    
    public void setIncludesfile(String includesfile) {
        // Passed to compilation only, not to the non-Java copy step.
        this.includesfile = AntTasksHelper.insertPropertiesIntoString(includesfile, 
        	getProperties(), getProject());
    }
    
    public void setExcludesfile(String excludesfile) {
        // Like includesfile, this affects only the compile step.
        this.excludesfile = AntTasksHelper.insertPropertiesIntoString(excludesfile, 
        	getProperties(), getProject());
    }

    public void setBootclasspath(String bootclasspath) {
        // Passed to the compiler as a string, without the separator rewriting that setClasspath
        // applies.
        this.bootclasspath = AntTasksHelper.insertPropertiesIntoString(bootclasspath,
        	getProperties(), getProject());
    }

    public void setSourcepath(String sourcepath) {
        // Passed only to compileJavaFiles.
        this.sourcepath = AntTasksHelper.insertPropertiesIntoString(sourcepath,
        	getProperties(), getProject());
    }

    public void setSourcepathref(String sourcepathref) {
        // Used only by compileJavaFiles.
        this.sourcepathref = AntTasksHelper.insertPropertiesIntoString(sourcepathref,
        	getProperties(), getProject());
    }

    public void setBootclasspathref(String bootclasspathref) {
        // Only the compile step reads this reference.
        this.bootclasspathref = AntTasksHelper.insertPropertiesIntoString(bootclasspathref,
        	getProperties(), getProject());
    }

    public void setExtdirs(String extdirs) {
        // Passed unchanged to the compile step.
        this.extdirs = AntTasksHelper.insertPropertiesIntoString(extdirs,
        	getProperties(), getProject());
    }

    public void setEncoding(String encoding) {
        // One value serves both the compiler and the jar build.
        this.encoding = AntTasksHelper.insertPropertiesIntoString(encoding,
        	getProperties(), getProject());
    }

    public void setNowarn(String nowarn) {
        // Kept as text, so values like "true" are interpreted downstream.
        this.nowarn = AntTasksHelper.insertPropertiesIntoString(nowarn, 
        		getProperties(), getProject());
    }

    public void setDebugLevel(String debuglevel) {
        // Note the method name uses "DebugLevel" while the field is debuglevel.
        this.debuglevel = AntTasksHelper.insertPropertiesIntoString(debuglevel, 
        		getProperties(), getProject());
    }

    public void setOptimize(String optimize) {
        // Stored as text for compileJavaFiles.
        this.optimize = AntTasksHelper.insertPropertiesIntoString(optimize, 
        		getProperties(), getProject());
    }

    public void setDeprecation(String deprecation) {
        // Passed to compileJavaFiles as text.
        this.deprecation = AntTasksHelper.insertPropertiesIntoString(deprecation, 
        		getProperties(), getProject());
    }

    public void setVerbose(String verbose) {
        // Stored as text for compileJavaFiles.
        this.verbose = AntTasksHelper.insertPropertiesIntoString(verbose, 
        		getProperties(), getProject());
    }

    public void setDepend(String depend) {
        // Passed to compileJavaFiles without being interpreted here.
        this.depend = AntTasksHelper.insertPropertiesIntoString(depend, 
        		getProperties(), getProject());
    }

    public void setIncludeantruntime(String includeAntRuntime) {
        // The attribute is includeantruntime, stored in includeAntRuntime.
        this.includeAntRuntime = AntTasksHelper.insertPropertiesIntoString(includeAntRuntime, 
        		getProperties(), getProject());
    }

    public void setIncludejavaruntime(String includeJavaRuntime) {
        // Stored as text and passed to compileJavaFiles.
        this.includeJavaRuntime = AntTasksHelper.insertPropertiesIntoString(includeJavaRuntime, 
        		getProperties(), getProject());
    }

    public void setFork(String fork) {
        // Kept as text and passed on unread.
        this.fork = AntTasksHelper.insertPropertiesIntoString(fork,
        	getProperties(), getProject());
    }

    public void setExecutable(String executable) {
        // Passed to compileJavaFiles unchecked.
        this.executable = AntTasksHelper.insertPropertiesIntoString(executable,
        	getProperties(), getProject());
    }
    
    public void setMemoryInitialSize(String memoryInitialSize) {
        // Kept as text and passed to compileJavaFiles.
        this.memoryInitialSize = AntTasksHelper.insertPropertiesIntoString(memoryInitialSize,
        	getProperties(), getProject());
    }

    public void setMemoryMaximumSize(String memoryMaximumSize) {
        // The size string is handed on unchanged.
        this.memoryMaximumSize = AntTasksHelper.insertPropertiesIntoString(memoryMaximumSize,
        	getProperties(), getProject());
    }

    public void setFailonerror(String failonerror) {
        // Only the compile step receives this flag.
        this.failonerror = AntTasksHelper.insertPropertiesIntoString(failonerror,
        	getProperties(), getProject());
    }

    public void setCompiler(String compiler) {
        // Passed to compileJavaFiles as text.
        this.compiler = AntTasksHelper.insertPropertiesIntoString(compiler,
        	getProperties(), getProject());
    }

    public void setListfiles(String listfiles) {
        // Forwarded to compileJavaFiles unchanged.
        this.listfiles = AntTasksHelper.insertPropertiesIntoString(listfiles,
        	getProperties(), getProject());
    }
    
    /* Packaging support */

    public void setManifest(String manifest) {
    	// Stored in manifestString, separately from the nested manifest field. buildJarFile
    	// receives both values.
    	this.manifestString = AntTasksHelper.insertPropertiesIntoString(manifest,
            getProperties(), getProject());
    }
    
    public void setIndex(String index) {
    	// Kept as text for buildJarFile.
    	this.index = AntTasksHelper.insertPropertiesIntoString(index,
            getProperties(), getProject());
    }

    public void setTempdir(String tempdir) {
    	// prepare() pushes a non-empty value into the temp.folder project property.
    	this.tempdir = AntTasksHelper.insertPropertiesIntoString(tempdir,
            getProperties(), getProject());
    }
    
    public void setKeepCompression(String keepcompression) {
    	// Passed to buildJarFile as text.
    	this.keepcompression = AntTasksHelper.insertPropertiesIntoString(keepcompression, 
            getProperties(), getProject());
    }
    
    public void setFilesonly(String filesonly) {
    	// Handed to buildJarFile unchanged.
    	this.filesonly = AntTasksHelper.insertPropertiesIntoString(filesonly, 
                getProperties(), getProject());
    }
    
    public void setDefaultexcludes(String defaultexcludes) {
    	// Affects only the jar build, not the file copy steps.
    	this.defaultexcludes = AntTasksHelper.insertPropertiesIntoString(defaultexcludes, 
            getProperties(), getProject());
    }
    
    public void setFilesetmanifest(String filesetmanifest) {
    	// Kept as text for buildJarFile.
    	this.filesetmanifest = AntTasksHelper.insertPropertiesIntoString(filesetmanifest, 
                getProperties(), getProject());
    }
    
    public void setUpdate(String update) {
    	// Forwarded unchanged to the jar build.
    	this.update = AntTasksHelper.insertPropertiesIntoString(update, 
                getProperties(), getProject());
    }
    
    public void setWhenmanifestonly(String whenmanifestonly) {
    	// Passed to buildJarFile.
    	this.whenmanifestonly = AntTasksHelper.insertPropertiesIntoString(whenmanifestonly, 
                getProperties(), getProject());
    }
    
    public void setDuplicate(String duplicate) {
    	// Handed to buildJarFile.
    	this.duplicate = AntTasksHelper.insertPropertiesIntoString(duplicate, 
                getProperties(), getProject());
    }

    public void setManifestEncoding(String manifestencoding) {
    	// Applies to the jar build only.
    	this.manifestencoding = AntTasksHelper.insertPropertiesIntoString(manifestencoding, 
                getProperties(), getProject());
    }

    public void setRoundUp(String roundup) {
    	// Forwarded unchanged to buildJarFile.
    	this.roundup = AntTasksHelper.insertPropertiesIntoString(roundup, 
                getProperties(), getProject());
    }

    public void setLevel(String level) {
    	// Passed to buildJarFile.
    	this.level = AntTasksHelper.insertPropertiesIntoString(level, 
                getProperties(), getProject());
    }
    
    public void setPathSeparator(String pathSeparator) {
    	// A non-null value here keeps prepare() from reading the path.separator property.
    	this.pathSeparator = AntTasksHelper.insertPropertiesIntoString(pathSeparator, 
                getProperties(), getProject());
    }

    public void setJarname(String jarname) {
    	// Combined with jarprefix and version to resolve both the temporary folder and the jar
    	// file.
    	this.jarname = AntTasksHelper.insertPropertiesIntoString(jarname, 
                getProperties(), getProject());
    }

    public void setIncludesources(String includesources) {
    	// A non-null value, even "false", takes precedence over the include.java.files property.
    	this.includesources = AntTasksHelper.insertPropertiesIntoString(includesources, 
                getProperties(), getProject());
    }

}
