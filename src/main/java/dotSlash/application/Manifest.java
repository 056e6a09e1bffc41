/*
 * Declares the package's C2D_MESSAGE permission name as a constant for other code.
 */
package dotSlash.application;

public final class Manifest 
{  
    public static final class permission 
    {
        public static final String C2D_MESSAGE = "dotSlash.application.permission.C2D_MESSAGE";
    }
}
