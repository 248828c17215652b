package com.solvalio.pdf.javascript;

import org.mozilla.javascript.ClassShutter;

public final class DenyListClassShutter implements ClassShutter {
	@Override
	public boolean visibleToScripts(String fullClassName) {
      if (fullClassName == null) {
          return false;
      }
      switch(fullClassName) {
          case "java.lang.Runtime":
          case "java.lang.ProcessBuilder":
          case "java.lang.System":
          case "java.lang.ClassLoader":
          case "java.lang.Class":
              return false;
      }
      if (fullClassName.startsWith("java.lang.reflect.")) {
          return false;
      }
      if (fullClassName.startsWith("java.io.")) {
          return false;
      }
      if (fullClassName.startsWith("java.nio.file.")) {
          return false;
      }
      if (fullClassName.startsWith("java.net.")) {
          return false;
      }
      if (fullClassName.startsWith("javax.script.")) {
          return false;
      }

      return true;
	}

}
