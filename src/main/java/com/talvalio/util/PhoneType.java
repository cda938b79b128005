/*
 * Detects the device CPU ABI family and whether the system is 32- or 64-bit. System properties are
 * read by reflection on android.os.SystemProperties, and any failure yields an empty string.
 * getArchBitType tries several checks in order: the abilist64 property, then the first line of
 * /proc/cpuinfo, then the ELF class byte of libc.so under /system/lib and /system/lib64, falling
 * back to "32". Every method is static, and no state is kept between calls.
 */
package com.talvalio.util;

import android.content.Context;

import com.drarinor.applib.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Locale;

public class PhoneType {
    private static final String TAG    = "PhoneType";
    public static final String CPU_ARM = "arm";
    private static final String ProcCpuInfoPath = "/proc/cpuinfo";
    private static final String CPU_ARCHITECTURE_KEY_64 = "ro.product.cpu.abilist64";
    private static final String SystemLibcPath = "/system/lib/libc.so";
    private static final String SystemLibcPath64 = "/system/lib64/libc.so";
    /**
     * EI_CLASS is the index into the ELF e_ident array; ELFCLASS32 and ELFCLASS64 are the standard
     * values of that byte.
     */
    private static final int EI_CLASS = 4;
    private static final int ELFCLASS32 = 1;
    private static final int ELFCLASS64 = 2;
    /**
     * android 64位标识位
     */
    public static final String CPU_ARCHITECTURE_TYPE_64 = "64";
    public static final String CPU_ARCHITECTURE_TYPE_32 = "32";

    /**
     * This is a substring match, so "x86_64" also counts; a failed property read gives "" and
     * therefore false.
     */
    public static boolean checkIfCPUx86() {
        final String key = "ro.product.cpu.abi";
        String value = getSystemProperty(key, "");
        if (value.contains("x86")) {
            return true;
        } else {
            return false;
        }
    }

    public static CPUType getCPUType() {
        final String key = "ro.product.cpu.abi";
        String value = getSystemProperty(key, "");
        LogUtils.e(TAG, "getCPUType="+value);
        // x86 is tested first. ARM ABIs such as "arm64-v8a" and "armeabi-v7a" all match "arm", and
        // any "mips" ABI maps to CPUType.mipi.
        if (value.contains("x86")) {
            return CPUType.x86;
        } else if (value.contains("arm")) {
            return CPUType.arm;
        } else if (value.contains("mips")) {
            return CPUType.mipi;
        }
        return CPUType.unknown;
    }

    /**
     * 获得系统位类型
     *
     * @param context
     * @return
     */
    public static String getArchBitType(Context context) {

        String cpu_bit = CPU_ARCHITECTURE_TYPE_32;
        // 获取64位标识
        String arch64 = getSystemProperty(PhoneType.CPU_ARCHITECTURE_KEY_64, "");
        // Any non-empty 64-bit ABI list is taken as proof of a 64-bit system.
        if (arch64.length() > 0) {
            LogUtils.d(TAG, "CPU arch is 64bit");
            cpu_bit = CPU_ARCHITECTURE_TYPE_64;
        } else if (PhoneType.CPU_ARCHITECTURE_KEY_64.equals(isCPUInfo64())) {
            cpu_bit = CPU_ARCHITECTURE_TYPE_64;
        } else if (isLibc64()) {
            cpu_bit = CPU_ARCHITECTURE_TYPE_64;
        } else {
            LogUtils.d(TAG, "return cpu DEFAULT 32bit!");
            cpu_bit = CPU_ARCHITECTURE_TYPE_32;
        }

        return cpu_bit;
    }

    private static String getSystemProperty(String property, String defaultValue) {
        String value = defaultValue;

        try {
            // Reflection is used because SystemProperties is not public SDK API; the invoke
            // receiver is ignored, since get is static.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            value = (String) get.invoke(clazz, property, "");
        } catch (Exception e) {
            LogUtils.d(TAG, "key = " + property + ", error = " + e.getMessage());
        }
        LogUtils.d(TAG, property + " = " + value);
        return value;
    }

    /**
     * 是否在/proc/cpuinfo存在字串Arch64
     *
     * @return
     */
    private static String isCPUInfo64() {
        File f = new File(ProcCpuInfoPath);
        if (f.exists()) {
            InputStream inputStream = null;
            BufferedReader bufReader = null;
            try {
                inputStream = new FileInputStream(f);
                // Only the first line is read; for example, "Processor : AArch64 Processor"
                // lowercases to text containing "arch64".
                bufReader = new BufferedReader(new InputStreamReader(inputStream), 512);
                String line = bufReader.readLine();
                LogUtils.d(TAG, "line=" + line);
                if (line != null && line.length() > 0) {
                    String temp = line.toLowerCase(Locale.US);
                    if (temp.contains("arch64")) {
                        LogUtils.d(TAG, "/proc/cpuinfo contains is arch64");
                        return CPU_ARCHITECTURE_KEY_64;
                    }
                }
                LogUtils.d(TAG, "/proc/cpuinfo is not arch64");
                return "";

            } catch (Throwable th) {
                LogUtils.d(TAG, "read /proc/cpuinfo error = " + th.toString());
                return "";
            } finally {
                if (bufReader != null) {
                    try {
                        bufReader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            return "";
        }
    }

    /**
     * 通过libc.so 判断是32还是64系统
     * @return
     */
    private static boolean isLibc64() {
    	// /system/lib is checked before /system/lib64, and the method returns true at the first
    	// 64-bit header.
    	boolean isLibc64InSystem = false;
    	File f= new File(SystemLibcPath);
    	if(f.exists()){
    		byte[] header=readELFHeadrIndentArray(f);
    		if(header!=null){
    			LogUtils.d(TAG, "isLibc64:header="+header[EI_CLASS]);
    		}
    		// A class byte of 2 means the library is built as 64-bit ELF.
    		if(header!=null&&header[EI_CLASS]==ELFCLASS64){
    			isLibc64InSystem=true;
    			LogUtils.d(TAG, SystemLibcPath+" is 64bit");
    			return isLibc64InSystem;
    		}
    	}
    	f= new File(SystemLibcPath64);
    	if(f.exists()){
    		byte[] header=readELFHeadrIndentArray(f);
    		if(header!=null){
    			LogUtils.d(TAG, "isLibc64:header2="+header[EI_CLASS]);
    		}
    		if(header!=null&&header[EI_CLASS]==ELFCLASS64){
    			isLibc64InSystem=true;
    			LogUtils.d(TAG, SystemLibcPath64+" is 64bit");
    			return isLibc64InSystem;
    		}
    	}
    	return isLibc64InSystem;
    }
    
    /**
     * 读取某个文件的ELF头
     * @param file
     * @return
     */
    private static byte[] readELFHeadrIndentArray ( File file){
    	if(file==null || !file.exists())
    		return null;
    	// 16 is the size of the ELF e_ident block that holds the class byte.
    	int headLength=16;
    	byte[] headers=new byte[headLength];
    	int tempLength=0;
    	FileInputStream fis=null;
    	try {
    		 fis=new FileInputStream(file);
    		 // A single read that returns fewer than 16 bytes, from a short file or a short read,
    		 // makes the result null.
    		 tempLength=fis.read(headers, 0, headLength);
    		 if (tempLength==headLength) {
				
			}else{
				LogUtils.e(TAG, "Error: e_indent lenght should be "
						+headLength+", but actual is "+tempLength);
				headers=null;
    		 }
		}catch(Throwable t){
			headers=null;
			LogUtils.e(TAG, "Error:"+t.toString());
		}finally{
           if(fis!=null){
        	   try {
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
           }
		}
    	
		return headers;
    }

    /**
     * mipi is the value returned for MIPS ABIs.
     */
    public static enum CPUType {
        arm, x86, mipi, unknown
    }

    public static enum CPUBitType {
        b64, b32, unknown
    }
}
