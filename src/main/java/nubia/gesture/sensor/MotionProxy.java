/*
 * Loads a detector class by reflection from a jar on the system framework path through a
 * DexClassLoader, then wraps one detector instance per proxy. The static initializer runs once and
 * sets the class-wide load flag. Each constructor then calls a static factory on that class and
 * sets a per-instance flag. The listener methods forward to the detector only when both flags are
 * true. Failures are printed and turn later calls into no-ops rather than throwing.
 */
package nubia.gesture.sensor;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;

public final class MotionProxy {
   /**
    * Public, mutable and static; the static block sets it true only if loadClass returned without
    * throwing.
    */
   public static boolean LOAD_CLASS_SUCCESS = false;
   /**
    * Per instance; true only when the factory was found, was invoked without an exception and
    * returned non-null.
    */
   public boolean LOAD_METHOD_SUCCESS = false;
   private static Class s_DetectorCls;
   private Object mDetectorObj;
   static {
      try{
			  //father file
			  File TMP_DIR = new File(System.getProperty("java.io.tmpdir"), "libtmpdir");
			  // The loader writes its optimized dex output here, under the JVM temp directory.
			  File OPTIMIZED_DIR = new File(TMP_DIR, "optimized");
			    
			  // sure that directory
			  TMP_DIR.mkdir();
			  // The return values are ignored, so a directory that already exists is not an error.
			  OPTIMIZED_DIR.mkdir();
			    
			  //gesture jar file
			  File jarFile = new File("/system/framework/gesture.jar");

			  // No native library path is given, and the system class loader is the parent, so
			  // classes it can resolve are taken from it first.
			  DexClassLoader loader = new DexClassLoader(
						jarFile.getAbsolutePath(), 
						OPTIMIZED_DIR.getAbsolutePath(),
						null,
						ClassLoader.getSystemClassLoader());
			  s_DetectorCls = loader.loadClass("nubia.gesture.sensor.MotionManager");
			  LOAD_CLASS_SUCCESS = true;
      }catch(Exception e){
    	  e.printStackTrace();
    	   LOAD_CLASS_SUCCESS = false;
      }
   }
   
   /**
    * Looks up the static getDefaultDetector(Context, int) and stores what it returns; the int is
    * autoboxed into the argument array, and reflection unboxes it.
    */
   public MotionProxy(Context context, int type) {
		if (LOAD_CLASS_SUCCESS) {
			try {
				Class paramTypes[] = new Class[2];
				paramTypes[0] = Context.class;
				paramTypes[1] = Integer.TYPE;
				Method getDefaultDetector = s_DetectorCls.getMethod("getDefaultDetector", paramTypes);
				if (getDefaultDetector != null) {
					Object args[] = new Object[2];
					args[0] = context;
					args[1] = type;
					mDetectorObj = getDefaultDetector.invoke(null, args);
					this.LOAD_METHOD_SUCCESS = true;
	            }else{
	               this.LOAD_METHOD_SUCCESS = false;
	            }
			} catch (Exception e) {
				e.printStackTrace();
				this.LOAD_METHOD_SUCCESS = false;
			}
			// A factory that returns null without throwing still leaves the proxy unusable; this
			// overrides the true set above.
			if (mDetectorObj == null) {
				LOAD_METHOD_SUCCESS = false;
			}
		}

	}
   
   /**
    * Same lookup with an int[] parameter, passing the array object itself as one argument.
    */
   public MotionProxy(Context context, int[] types) {
       if(LOAD_CLASS_SUCCESS){
           try {
    		   Class paramTypes[] = new Class[2];
    		   paramTypes[0] = Context.class;
    		   paramTypes[1] = int[].class;
               Method getDefaultDetector = s_DetectorCls.getMethod("getDefaultDetector", paramTypes);
               if (getDefaultDetector != null) {
            	   Object args[] = new Object[2];
            	   args[0] = context;
            	   args[1] = types;
            	   mDetectorObj = getDefaultDetector.invoke(null, args);

            	   LOAD_METHOD_SUCCESS = true;
			   }else{
	               this.LOAD_METHOD_SUCCESS = false;
	          }
           } catch (Exception e) {
               e.printStackTrace();
               this.LOAD_METHOD_SUCCESS = false;
           }
           if(mDetectorObj == null){
               LOAD_METHOD_SUCCESS = false;
           }
       }

   }
   
   
   /**
    * Resolves the method on the detector's runtime class on every call, with MotionListener as the
    * exact parameter type; any exception, including one thrown inside the detector, is printed and
    * swallowed.
    */
   public void registerListener(MotionListener listener) {
       if(LOAD_CLASS_SUCCESS && LOAD_METHOD_SUCCESS){
           try{
        	   Class paramTypes[] = new Class[1];
        	   paramTypes[0] = MotionListener.class;
               Method method = this.mDetectorObj.getClass().getMethod("registerListener", paramTypes);
               if(method != null){
            	   Object args[] = new Object[1];
            	   args[0] = listener;
            	   method.invoke(this.mDetectorObj, args);
               }
           }catch(Exception e){
               e.printStackTrace();
           }
       }

   }
   
   /**
    * Mirrors registerListener; on a proxy whose load or construction failed it does nothing.
    */
   public void unregisterListener(MotionListener listener) {
       if(LOAD_CLASS_SUCCESS && LOAD_METHOD_SUCCESS){
           try{
        	   Class paramTypes[] = new Class[1];
        	   paramTypes[0] = MotionListener.class;
               Method method = this.mDetectorObj.getClass().getMethod("unregisterListener", paramTypes);
               if(method != null){
            	   Object args[] = new Object[1];
            	   args[0] = listener;
            	   method.invoke(this.mDetectorObj, args);
               }
           }catch(Exception e){
               e.printStackTrace();
           }
       }

   }
}
