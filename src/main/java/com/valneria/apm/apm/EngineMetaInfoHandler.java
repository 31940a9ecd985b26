/*
 * Reports GPU and engine details. getGpuInfo queries the GL vendor, renderer and version strings
 * through a throwaway offscreen context and keeps the last read in a static field shared by all
 * callers. getInstance builds the singleton once: it probes the classpath for known engine classes
 * and records the first one found, with its package's implementation version. Both static methods
 * are synchronized on the class, so a GPU read and the engine probe never overlap.
 */
package com.valneria.apm.apm;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.valneria.apm.device.ApmLog;

/**
 * The GPU, read from GL, and the game engine that the app is built on.
 */
public class EngineMetaInfoHandler {
    /**
     * Rows of class to load and engine name to report, probed in order. The first class that loads
     * wins, so an app holding both Unreal classes reports the earlier row.
     */
    private static final String[][] ENGINES = {
            {"com.unity3d.player.UnityPlayer", "Unity"},
            {"com.epicgames.unreal.GameActivity", "Unreal"},
            {"com.epicgames.ue4.GameActivity", "Unreal"},
            {"org.cocos2dx.lib.Cocos2dxActivity", "Cocos2d-x"},
    };
    /**
     * Replaced by each fresh read, including a failed one whose fields are all NA.
     */
    private static GpuInfo keptGpuInfo = null;
    private static EngineMetaInfoHandler instance = null;

    private String engineName = "NA";
    private String engineVersion = "NA";

    public static class GpuInfo {
        private final String vendor;
        private final String render;
        private final String version;

        GpuInfo(String vendor, String render, String version) {
            // A null string becomes "NA", so the getters never return null.
            this.vendor = vendor == null ? "NA" : vendor;
            this.render = render == null ? "NA" : render;
            this.version = version == null ? "NA" : version;
        }

        public String getVendor() {
            return vendor;
        }

        public String getRender() {
            return render;
        }

        public String getVersion() {
            return version;
        }
    }

    /**
     * The GPU's vendor, renderer and GL version ("NA" where GL is missing). With mayUseKept, the
     * result of an earlier read is used; a read keeps its result.
     */
    public static synchronized GpuInfo getGpuInfo(Context context, boolean mayUseKept) {
        // With mayUseKept false, it always reads again. With it true, the first call still reads,
        // because nothing is kept yet.
        if (mayUseKept && keptGpuInfo != null) {
            return keptGpuInfo;
        }
        keptGpuInfo = readGpuInfo();
        return keptGpuInfo;
    }

    /**
     * Reads the GL strings through a small offscreen EGL context.
     */
    private static GpuInfo readGpuInfo() {
        EGLDisplay display = null;
        EGLContext eglContext = null;
        EGLSurface surface = null;
        try {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            // eglInitialize writes the major version into index 0 and the minor into index 1.
            int[] version = new int[2];
            if (display == null || display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
                return new GpuInfo(null, null, null);
            }
            // Asks for one config that supports ES 2 rendering into an offscreen pbuffer; count[0]
            // shows whether any matched.
            int[] configAttribs = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                return new GpuInfo(null, null, null);
            }
            // glGetString needs a current context, and making one current needs a surface; a 1x1
            // pbuffer is the smallest.
            eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            if (!EGL14.eglMakeCurrent(display, surface, surface, eglContext)) {
                return new GpuInfo(null, null, null);
            }
            return new GpuInfo(GLES20.glGetString(GLES20.GL_VENDOR), GLES20.glGetString(GLES20.GL_RENDERER),
                    GLES20.glGetString(GLES20.GL_VERSION));
        } catch (Throwable t) {
            ApmLog.warn("read gpu info: " + t);
            return new GpuInfo(null, null, null);
        } finally {
            // Runs on every return once a display was obtained. It unbinds the context first, then
            // destroys the surface and the context, then terminates the display.
            if (display != null && display != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (surface != null) {
                    EGL14.eglDestroySurface(display, surface);
                }
                if (eglContext != null) {
                    EGL14.eglDestroyContext(display, eglContext);
                }
                EGL14.eglTerminate(display);
            }
        }
    }

    /**
     * The game engine found on the classpath, "NA" when none is.
     */
    public static synchronized EngineMetaInfoHandler getInstance() {
        if (instance == null) {
            instance = new EngineMetaInfoHandler();
            // ClassNotFoundException means that engine is absent, and the loop moves on; the break
            // stops at the first class that loads. If none loads, both fields keep NA.
            for (String[] engine : ENGINES) {
                try {
                    Package enginePackage = Class.forName(engine[0]).getPackage();
                    instance.engineName = engine[1];
                    // The version stays NA when the package or its implementation version is
                    // unavailable; the name is still recorded.
                    if (enginePackage != null && enginePackage.getImplementationVersion() != null) {
                        instance.engineVersion = enginePackage.getImplementationVersion();
                    }
                    break;
                } catch (ClassNotFoundException e) {
                    ApmLog.verbose("no engine " + engine[1]);
                }
            }
        }
        return instance;
    }

    public String getEngineName() {
        return engineName;
    }

    public String getEngineVersion() {
        return engineVersion;
    }

    /**
     * These values are fixed: build is NA, debug and release are both false, and extra is empty
     * text.
     */
    public String getEngineBuild() {
        return "NA";
    }

    public boolean isEngineDebug() {
        return false;
    }

    public String getEngineExtra() {
        return "";
    }

    public boolean isEngineRelease() {
        return false;
    }
}
