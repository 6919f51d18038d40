/*
 * Drives the YourKit profiler API only through reflection, so this class holds no static reference
 * to the profiler classes and they are looked up by name at run time. main reads host, port and
 * snapshot name and hands them to captureSnapshot, which connects to a profiler at that host and
 * port and lets failures propagate. The other public helpers build a local controller with
 * getController and pass it to callControllerMethod, which finds the method by name and parameter
 * types and invokes it. Those helpers print a message to standard error on any failure and return
 * null, -1 or 0 instead of throwing.
 */
package com.elnovio.pl.performance.util;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class YourKitController
{
    /**
     * Needs exactly three arguments; a non-numeric port makes Integer.parseInt throw, and the
     * catch below prints that like any capture failure.
     */
    public static void main( String[] args)
    {
        try
        {
            if ( args.length != 3)
            {
                System.out.println( "Usage is YourKitController <host> <port> <snapshot_name>");
                return;
            }

            String sHost = args[0];
            int port = Integer.parseInt( args[1]);
            String sSnapshotName = args[2];
            // Passed as the boolean argument of captureMemorySnapshot so profiling keeps running
            // after the capture.
            boolean continueProfiling = true;
            String snapshotFileName = captureSnapshot( sHost, port, sSnapshotName, continueProfiling);
            System.out.println( "Snapshot captured in file: " + snapshotFileName);
        }
        catch( Exception ex)
        {
            System.out.println( "Cannot capture snapshot. Reason: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Uses the (String, int) constructor to reach the given host and port, then calls
     * captureMemorySnapshot(String, boolean) and returns the String it gives back.
     */
    public static String captureSnapshot(
            String sHost, int port, String sSnapshotName,
            boolean continueProfiling
    ) throws Exception
    {
        Class clazz = Class.forName("com.yourkit.api.Controller");
        // Integer.TYPE is the primitive int, so only a constructor declared with an int parameter
        // matches; the boxed port is unboxed by newInstance.
        Constructor constructor = clazz.getConstructor( String.class, Integer.TYPE);
        Object obj = constructor.newInstance( sHost, port);
        Method method = clazz.getMethod("captureMemorySnapshot", String.class, Boolean.TYPE);
        String result = null;
        try
        {
            result = (String)method.invoke( obj, sSnapshotName, continueProfiling);
        }
        catch (InvocationTargetException e)
        {
            // Unwraps the reflective wrapper so callers see the exception the profiler method
            // itself threw.
            throw (Exception)e.getTargetException();
        }

        return result;
    }

    /**
     * Returns null when the controller cannot be built or the call fails, because
     * callControllerMethod swallows both.
     */
    public static String captureMemorySnapshot()
    {
        Object controller = getController();
        return (String) callControllerMethod(controller, "captureMemorySnapshot", new Class[0]);
    }

    public static void startAllocationRecording()
    {
        Object controller = getController();
        // If the mode constant cannot be read, getProfilingMode yields -1 and that value is still
        // passed on.
        callControllerMethod(controller, "startAllocationRecording", new Class[]{Long.TYPE}, getProfilingMode("ALLOCATION_RECORDING_ALL"));
    }

    public static void startAllocationRecordingAdaptive()
    {
        Object controller = getController();
        callControllerMethod(controller, "startAllocationRecording", new Class[]{Long.TYPE}, getProfilingMode("ALLOCATION_RECORDING_ADAPTIVE"));
    }

    public static void stopAllocationRecording()
    {
        Object controller = getController();
        callControllerMethod(controller, "stopAllocationRecording", new Class[0]);
    }

    public static void advanceGeneration(String description)
    {
        Object controller = getController();
        callControllerMethod(controller, "advanceGeneration", new Class[]{String.class}, description);
    }

    /**
     * Reads a public static field by name, hence the null receiver in Field.get; each lookup
     * failure prints the same message and falls back to -1.
     */
    private static long getProfilingMode(String mode)
    {
        try
        {
            Class clazz = Class.forName("com.yourkit.api.ProfilingModes");
            Field field = clazz.getField(mode);
            return (Long) field.get(null);
        }
        catch (ClassNotFoundException e)
        {
            System.err.println("Yourkit is not running");
        }
        catch (NoSuchFieldException e)
        {
            System.err.println("Yourkit is not running");
        }
        catch (IllegalAccessException e)
        {
            System.err.println("Yourkit is not running");
        }
        return -1L;
    }

    /**
     * Uses the no-argument constructor; on failure it returns null, and invoking on that null
     * inside callControllerMethod throws, which is caught there and also ends in null.
     */
    private static Object getController()
    {
        try
        {
            Class clazz = Class.forName("com.yourkit.api.Controller");
            Constructor constructor = clazz.getConstructor();
            return constructor.newInstance();
        }
        catch (ClassNotFoundException e)
        {
            System.err.println("Yourkit is not running");
        }
        catch (NoSuchMethodException e)
        {
            System.err.println("Yourkit is not running");
        }
        catch (InstantiationException e)
        {
            System.err.println("Yourkit is not running");
        }
        catch (IllegalAccessException e)
        {
            System.err.println("Yourkit is not running");
        }
        catch (InvocationTargetException e)
        {
            System.err.println("Yourkit is not running");
        }
        return null;
    }

    /**
     * Parameter types must match the declared ones exactly, e.g. Long.TYPE rather than Long.class
     * for a long. Every exception, including one thrown by the profiler method itself, ends in the
     * printed message and a null result.
     */
    private static Object callControllerMethod(Object controller, String methodName, Class[] types, Object... args)
    {
        try
        {
            Class clazz = Class.forName("com.yourkit.api.Controller");
            Method startCPU = clazz.getMethod(methodName, types);
            return startCPU.invoke(controller, args);
        }
        catch (Exception e)
        {
            System.err.println("Yourkit is not running");
        }
        return null;
    }

    /**
     * Opens the snapshot file through the three-argument MemorySnapshot constructor with null for
     * its last two arguments, then asks for the shallow size using the xml string; any failure
     * yields 0.
     */
    public static int getObjectSize(String fileName, String xml)
    {
        try
        {
            Class clazz = Class.forName("com.yourkit.api.MemorySnapshot");
            Class objClazz = Class.forName("com.yourkit.api.ObfuscatorType");
            Constructor constructor = clazz.getConstructor(File.class, objClazz, File.class);
            Object instance = constructor.newInstance(new File(fileName), null, null);
            return (Integer)clazz.getMethod("getShallowSize", String.class).invoke( instance, xml);
        }
        catch (Exception e)
        {
            System.err.println("Yourkit is not running");
        }
        return 0;
    }
}
