// MTM — passo Android do build (generate-sources), chamado pelo gmavenplus-plugin do pom.xml.
//
// Resolves each library of android-artifacts.txt on its own, unpacks its classes into
// target/classes (test ones into target/test-classes), compiles src/main/res with the libraries'
// res through Debian's aapt, writes each library's R class with the final ids, and tells
// Robolectric where the manifest and the resource apk are.
import java.util.zip.ZipInputStream
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactRequest

File base = project.basedir, target = new File(project.build.directory)
File classes = new File(project.build.outputDirectory), testClasses = new File(project.build.testOutputDirectory)
File aarDir = new File(target, 'aar'), rDir = new File(target, 'generated-sources/r')
File manifest = new File(base, 'src/main/AndroidManifest.xml'), apk = new File(target, 'resources.ap_')

def write = { File dir, String name, byte[] data ->
    def f = new File(dir, name)
    f.parentFile.mkdirs()
    // Service files of several jars land on one path: keep them all.
    if (name.startsWith('META-INF/services/') && f.exists()) f.append(data) else f.bytes = data
}
def entries = { InputStream input, Closure each ->
    def zip = new ZipInputStream(input)
    for (def e = zip.nextEntry; e != null; e = zip.nextEntry) if (!e.directory) each(e.name, zip.readAllBytes())
}
def unjar = { File out, InputStream input ->
    entries(input) { n, data -> if (!n.endsWith('module-info.class') && !n.startsWith('META-INF/versions/')) write(out, n, data) }
}
// aapt v1 (API 29) reads no <id/> tag, no format on android: attrs in a styleable and no
// android:lStar (a local android_lStar keeps the field name that core reads).
def fix = { String xml ->
    xml.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
       .replaceAll(/<attr format="[^"]*" (name="android:[^"]+")/, '<attr $1')
       .replaceAll(/(<attr name="android:[^"]+") format="[^"]*"/, '$1')
       .replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
}

// Resolved and unpacked once; `mvn clean` starts again.
File marker = new File(aarDir, 'unpacked')
if (!marker.exists()) {
    def system = session.container.lookup(RepositorySystem)
    def libs = []
    new File(base, 'android-artifacts.txt').eachLine { line ->
        def m = line =~ /^([^#\s]\S*)(\s+test)?/
        if (!m) return
        def (group, name, version, type) = (m[0][1].split(':') as List) + ['jar']
        def request = new ArtifactRequest(new DefaultArtifact(group, name, type, version), project.remoteProjectRepositories, null)
        libs << [name: "$group.$name", aar: type == 'aar', file: system.resolveArtifact(session.repositorySession, request).artifact.file,
                 out: m[0][2] ? testClasses : classes]
    }
    libs.each { lib ->
        if (!lib.aar) { lib.file.withInputStream { unjar(lib.out, it) }; return }
        File own = new File(aarDir, lib.name)
        lib.file.withInputStream { input ->
            entries(input) { n, data ->
                if (n == 'classes.jar' || n ==~ /libs\/.*\.jar/) unjar(lib.out, new ByteArrayInputStream(data))
                else if (n in ['R.txt', 'AndroidManifest.xml']) write(own, n, data)
                else if (n.startsWith('res/')) {
                    def v = n.split('/')[1] =~ /-v(\d+)/
                    if (v && (v[0][1] as int) > 29) return
                    write(own, n, n.endsWith('.xml') ? fix(new String(data, 'UTF-8')).getBytes('UTF-8') : data)
                }
            }
        }
    }
    marker.text = 'ok'
}

// Resources: the app's res first (it wins), then each library's; aapt runs again only on a change.
def libRes = aarDir.listFiles().findAll { new File(it, 'res').directory }.sort { it.name }.collect { new File(it, 'res') }
File symbols = new File(target, 'r-symbols'), scratch = new File(target, 'r-scratch')
def sources = [manifest] + (new File(base, 'src/main/res').listFiles().collectMany { it.listFiles() as List })
if (!apk.exists() || sources.any { it.lastModified() > apk.lastModified() }) {
    [symbols, scratch]*.mkdirs()
    def cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '-M', manifest.path,
               '-I', '/usr/share/android-framework-res/framework-res.apk', '-S', new File(base, 'src/main/res').path] +
              libRes.collectMany { ['-S', it.path] } + ['-F', apk.path, '-m', '-J', scratch.path, '--output-text-symbols', symbols.path]
    def proc = cmd.execute(), out = new StringBuffer()
    proc.consumeProcessOutput(out, out)
    if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$out")
}

// Each library's R with the final ids; the R classes checked in under src/main/java are kept.
def ids = [:]
new File(symbols, 'R.txt').eachLine { l -> def (kind, type, name, value) = l.split(' ', 4); ids["$type $name"] = [kind, value] }
def packages = [:].withDefault { [] as Set }
aarDir.eachDir { d ->
    File r = new File(d, 'R.txt'), mf = new File(d, 'AndroidManifest.xml')
    if (!r.exists() || !mf.exists() || r.length() == 0) return
    def names = packages[(mf.text =~ /package="([^"]+)"/)[0][1]]
    r.eachLine { names << it.split(' ')[1..2].join(' ') }
}
packages.each { pkg, names ->
    def path = pkg.replace('.', '/') + '/R.java'
    if (new File(base, 'src/main/java/' + path).exists()) return
    def src = new StringBuilder("package $pkg;\n\npublic final class R {\n")
    names.findAll { ids[it] }.groupBy { it.split(' ')[0] }.each { type, keys ->
        src << "    public static final class $type {\n"
        keys.sort().each { key -> def (kind, value) = ids[key]; src << "        public static final $kind ${key.split(' ')[1]} = $value;\n" }
        src << "    }\n"
    }
    write(rDir, path, (src << '}\n').toString().getBytes('UTF-8'))
}
project.addCompileSourceRoot(rDir.path)

def config = "android_merged_manifest=$manifest\nandroid_resource_apk=$apk\nandroid_custom_package=pt.jalleren.app\n"
write(testClasses, 'com/android/tools/test_config.properties', config.getBytes('UTF-8'))
