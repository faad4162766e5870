/*
 * Holds eleven public static int identifiers. The fields are not final, so any code that sees this
 * class can reassign them while the app runs, and every reader then gets the new value.
 */
package app.res;

public abstract class ResourceIds {
            public static int resourceIdOne = 2131558401;
            public static int resourceIdTwo = 2131558408;
            public static int resourceIdThree = 2131558409;
            public static int resourceIdFour = 2131558410;
            public static int resourceIdFive = 2131558411;
            public static int resourceIdSix = 2131558412;
            public static int resourceIdSeven = 2131558413;
            public static int resourceIdEight = 2131558414;
            public static int resourceIdNine = 2131558415;
            public static int resourceIdTen = 2131558416;
            public static int resourceIdEleven = 2131558417;
}
