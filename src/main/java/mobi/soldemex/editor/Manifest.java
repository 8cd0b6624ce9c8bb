/*
 * Holds the app's custom permission names as string constants, each prefixed with the package
 * name, nested under a permission class.
 */
package mobi.soldemex.editor;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="mobi.soldemex.editor.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="mobi.soldemex.editor.permission.MAPS_RECEIVE";
    } 
}
