package com.bea.spi;

/**
 * Factory that creates instances of [package of pkg].[simple name of clazz]Impl.
 */
public class Manager {
    public static int counter;
  /**
   * 
   * @param pkg Class
   * @param clazz Class
   * @return Object
   */
  public static Object get(Class pkg, Class clazz) {
       String packageName = pkg.getName(); 
       packageName = packageName.substring(0, packageName.lastIndexOf("."));
          
       String name = clazz.getName();
       // lastIndexOf keeps the leading dot, so "a.b.X" gives ".X"; a class without a package would
       // give index -1 and throw here, outside the try.
       name = name.substring(name.lastIndexOf("."));
       try {
          name = packageName + name;


          // The implementation class sits in pkg's package with "Impl" appended, for example
          // p.q.XImpl; any failure to load or build it returns null.
          return Class.forName( name + "Impl" ).newInstance();
      }
      catch ( Exception e ) {
          return null;
      }
  } 
}
