/*
 * Copies property values from one object to another through public get and set methods found by
 * reflection. For each field declared directly on the source's class whose type is one of eight
 * wrapper, String or Date types, it calls getX on the source and, if the result is not null, calls
 * setX on the target with the same parameter type. Fields of other types, including primitives,
 * are skipped, and an exception while copying a field is logged without stopping the rest.
 */
package com.drarinor.applib.utils;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * 模型工具类
 */
public class ModelUtil {

    //源对象的字段值复制到目标对象相同的字段上面
    public static void copyValueToTargetModel(Object fromObj, Object targetObj) {
        // 得到类对象
        Class fromObjclass = fromObj.getClass();
        // 得到类中的所有属性集合
        Field[] fs = fromObjclass.getDeclaredFields();
        // getDeclaredFields lists only fields declared on the source's own class, so inherited
        // properties are not copied. A null fromObj throws before the loop starts.
        for (int i = 0; i < fs.length; i++) {
            Field f = fs[i];
            // 设置些属性是可以访问的
            f.setAccessible(true);
            try {
                // The field name with its first letter uppercased forms the accessor names, e.g.
                // the field userName gives getUserName and setUserName.
                String fn = f.getName();
                //提取出get or set
                fn= fn.substring(0,1).toUpperCase()+
                        fn.substring(1);
                // For a plain class type, the generic type's toString is "class " plus the full
                // name, which the checks below compare against. Primitive fields print as, e.g.,
                // "int" and match none of them.
                String typ = f.getGenericType().toString();
                if(typ.equals("class java.lang.Integer")){
                    // getMethod finds only public methods, and the target's setter must take
                    // exactly the wrapper type, e.g. setAge(Integer); a setter taking int is not
                    // found, so that field is logged and skipped.
                    Integer val = (Integer)fromObj.getClass().getMethod("get"+fn,new Class[]{}).invoke(fromObj, new Object[]{});
                    // Null source values are not copied, so the target keeps whatever value it
                    // had.
                    if(val!=null)
                        targetObj.getClass().getMethod("set"+fn, new Class[]{Integer.class}).
                            invoke(targetObj, new Object[]{val});
                }
                if(typ.equals("class java.lang.Long")){
                    Long val = (Long)fromObj.getClass().getMethod("get"+fn,new Class[]{}).invoke(fromObj, new Object[]{});
                    if(val!=null)
                        targetObj.getClass().getMethod("set"+fn, new Class[]{Long.class}).
                                invoke(targetObj, new Object[]{val});
                }
                if(typ.equals("class java.lang.String")){
                    String val = (String)fromObj.getClass().getMethod("get"+fn,new Class[]{}).invoke(fromObj, new Object[]{});
                    if(val!=null)
                        targetObj.getClass().getMethod("set"+fn, new Class[]{String.class}).
                            invoke(targetObj, new Object[]{val});
                }
                if(typ.equals("class java.lang.Boolean")){
                    Boolean val = (Boolean)fromObj.getClass().getMethod("get"+fn,new Class[]{}).invoke(fromObj, new Object[]{});
                    if(val!=null)
                        targetObj.getClass().getMethod("set"+fn, new Class[]{Boolean.class}).
                            invoke(targetObj, new Object[]{val});
                }
                if(typ.equals("class java.util.Date")){
                    Date val = (Date)fromObj.getClass().getMethod("get"+fn,new Class[]{}).invoke(fromObj, new Object[]{});
                    if(val!=null)
                        targetObj.getClass().getMethod("set"+fn, new Class[]{Date.class}).
                            invoke(targetObj, new Object[]{val});
                }
                if(typ.equals("class java.lang.Float")){
                    Float val = (Float)fromObj.getClass().getMethod("get"+fn,new Class[]{}).invoke(fromObj, new Object[]{});
                    if(val!=null)
                        targetObj.getClass().getMethod("set"+fn, new Class[]{Float.class}).
                            invoke(targetObj, new Object[]{val});
                }
                if(typ.equals("class java.lang.Short")){
                    Short val = (Short)fromObj.getClass().getMethod("get"+fn,new Class[]{}).invoke(fromObj, new Object[]{});
                    if(val!=null)
                        targetObj.getClass().getMethod("set"+fn, new Class[]{Short.class}).
                            invoke(targetObj, new Object[]{val});
                }
                if(typ.equals("class java.lang.Double")){
                    Double val = (Double)fromObj.getClass().getMethod("get"+fn,new Class[]{}).invoke(fromObj, new Object[]{});
                    if(val!=null)
                        targetObj.getClass().getMethod("set"+fn, new Class[]{Double.class}).
                            invoke(targetObj, new Object[]{val});
                }
            } catch (Exception ex) {
                // Any reflection failure for this field, such as a missing getter or setter, is
                // logged, and the loop moves on to the next field.
                LogUtils.e(ModelUtil.class.getSimpleName(),ex.getMessage(),ex);
            }
        }
    }
}
