package com.solvalio.pdf.javascript;

import org.mozilla.javascript.ClassShutter;

public final class DenyListClassShutter implements ClassShutter {
	@Override
	public boolean visibleToScripts(String fullClassName) {
      if (fullClassName == null) {
          return false;
      }
      // only the values the host objects hand to scripts: arrays and their strings, numbers and booleans
      switch(fullClassName) {
          case "java.lang.Object":
          case "java.lang.String":
          case "java.lang.Boolean":
          case "java.lang.Byte":
          case "java.lang.Short":
          case "java.lang.Integer":
          case "java.lang.Long":
          case "java.lang.Float":
          case "java.lang.Double":
              return true;
      }

      return false;
	}

}
