/*
 * Reads a tag-structured configuration file and fills a caller-supplied table with StorageEntry
 * objects, one for each named item inside each top-level group. parseConfig picks a plain reader
 * or a kCipher filter reader from the first character, then runs a state machine: theState holds
 * the current inner state, and each parse() call consumes tokens from the shared lexer. A call
 * either stays put, installs a child state that keeps a link back to its enclosing state, or hands
 * control back. Finished values travel upward through emit(name, value) until a GroupState stores
 * them. Any state may set the shared theFailedFlag, which ends the loop and makes parseConfig
 * throw.
 */
package com.meldevo.m11.arch.storage;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.VariableBinding;
import com.meldevo.m11.arch.storage.PermanentStorageParserUtilities.Container;
import com.meldevo.m11.arch.storage.PermanentStorageParserUtilities.EntryContainer;
import com.meldevo.m11.arch.storage.Tokens.*;
import com.meldevo.m11.debug.M11Debug;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilterReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PushbackReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * One instance parses one file. The inner state classes are non-static, so they all read and write
 * this instance's reader, lexer, current state and failure flag directly.
 */
public class PermanentStorageParser {

    String theConfigFileName;
    /**
     * Raw table supplied by the caller. GroupState puts each finished StorageEntry in it as both
     * key and value, so an entry equal to an earlier one replaces that one's value.
     */
    Hashtable theStorageTable;
    /**
     * Line-counting reader over the chosen source; every error message uses it to report the
     * current cfg line.
     */
    LineNumberReader theReader;
    /**
     * Token source built on theReader. All states pull tokens from it in order, and its own
     * failed() result also stops the loop.
     */
    PermanentStorageLexer theLexer;
    /**
     * Current state of the machine. parseConfig calls parse() on whatever this holds, so a state
     * moves the machine simply by assigning a new value here. A state that leaves it unchanged is
     * called again for the next token.
     */
    ParserState theState;
    /**
     * Sticky failure flag shared by all states. Once it is set, the loop in parseConfig stops
     * before the next parse() call and parseConfig throws, so parsing ends at the first reported
     * error.
     */
    boolean theFailedFlag    = false;

    /**
     * Key character handed to the filter reader, which is used for files whose first character is
     * not '<'.
     */
    static final int kCipher = '#';

    /**
     * Only stores its arguments; no file is opened until parseConfig runs. The table is filled in
     * place, so the caller keeps its own reference to read the results.
     */
    public PermanentStorageParser(Hashtable storageTable, String configFilename) {
        theConfigFileName = configFilename;
        theStorageTable = storageTable;
    }

    /**
       parseConfig() -- Parse the config file

       Returns true if the config file parsed had already been processed by the cryptic cypher
    */
    public boolean parseConfig() throws StorageEntryException {

        // Set only when the first character forces the filter reader, and returned to the caller
        // on success.
        boolean didNeedToDecrypt = false;

        try {
            // A pushback reader lets the first character be inspected and then returned, so the
            // chosen reader sees the file from its very start.
            PushbackReader reader = new PushbackReader(new FileReader(theConfigFileName));
            FilterReader freader = reader;

            // An empty file reads -1, which cast to char is not '<', so it also takes the filter
            // path.
            char x = (char)reader.read();

            if (x != '<') {
                // The filter wraps the pushback reader rather than the file, so the character
                // pushed back below also passes through it.
                freader = new ObfuscateReader(reader,kCipher);
                didNeedToDecrypt = true;
            }
            // Pushed back after the choice in both branches. Without this the first character,
            // normally the '<' of the XML declaration, would be lost and InitialState would fail.
            reader.unread(x);

            // The line reader sits on top of the chosen reader, so the lexer and the error
            // messages count lines of the text that comes out of it.
            theReader = new LineNumberReader(freader);
            theLexer = new PermanentStorageLexer(theReader);
            // Shares the same reader with the static utilities, whose own failure flag is checked
            // after the loop.
            PermanentStorageParserUtilities.setReader(theReader);
            // Parsing starts by expecting the XML declaration; InitialState, XMLState and
            // GlobalState then enforce the fixed opening sequence.
            theState = new InitialState();

            // There are three stop conditions: FinalState is reached after the closing M11Cfg tag
            // or end of file, a state set the failure flag, or the lexer reported a failure. Each
            // pass handles one step of the current state, usually one tag, or one tag with its
            // text.
            while (!(theState instanceof FinalState) && !theFailedFlag && !theLexer.failed()) {

                if (M11Debug.Verbose) {
                    // Logs the state object itself. ParserState.toString gives its class name, for
                    // example PermanentStorageParser$GroupState, so the log traces the sequence of
                    // states.
                    M11Debug.log(M11Debug.kSeverityVerbose,theState,"Parser State");
                }
                theState.parse();
            }
        }
        catch (FileNotFoundException e) {
            // A missing file is not rethrown here. It only sets the flag, and the check below
            // turns it into a StorageEntryException.
            if (M11Debug.Development) {
                M11Debug.log(M11Debug.kSeverityDevelopment,"File not found: "+theConfigFileName + " "+e.toString());
                M11Debug.log(M11Debug.kSeverityDevelopment,e);
            }
            theFailedFlag=true;
        }
        catch (IOException e) {
            // Read errors from the file or the lexer end parsing the same way.
            if (M11Debug.Critical) {
                M11Debug.log(e);
            }
            theFailedFlag = true;
        }
        // Failure from any of three sources becomes one exception. The details are only in the
        // debug log, so callers learn just that parsing failed.
        if (theFailedFlag || theLexer.failed() || PermanentStorageParserUtilities.failed()) {
            throw new StorageEntryException("Parsing of CFG file failed.  Check Development debug output for details.");
        }
        // Reached only on success. True means the file went through the filter reader; false means
        // it was read as plain text.
        return didNeedToDecrypt;
    }


    /**
     * Reads a Superclass block of a reflected object. It checks that the given class name equals
     * the actual superclass of the current class level, and its Fields block sets fields declared
     * on that superclass. A nested Superclass block climbs one more level.
     */
    class ReflectedObjectSuperclassParseState extends ParserState {
    /**
       ReflectedObjectSuperclassParseState

       <Superclass>
       <ClassName>some.package.ClassName</ClassName>
       .
       .
       .
       </Superclass>
    */

        ParserState theEnclosingState;
        Object theObject = null;
        Class theObjectClass = null;
        Class theSuperclass = null;
        /**
         * Name read from the ClassName element. It is compared with theSuperclass.getName(), so it
         * must be the fully qualified binary name.
         */
        String theSuperclassName;

        /**
         * objectClass is the class level whose superclass this block describes. The same object
         * instance is passed to every level, since the fields of every level live on one object.
         */
        ReflectedObjectSuperclassParseState(ParserState enclosingState, Object object, Class objectClass) {
            theEnclosingState = enclosingState;
            theObject = object;
            theObjectClass = objectClass;

            // getSuperclass returns null for Object, interfaces and primitives, so a Superclass
            // block under such a class is reported as an error at construction.
            theSuperclass = theObjectClass.getSuperclass();

            if (theSuperclass == null) {
                if (M11Debug.Development)
                    M11Debug.log(M11Debug.kSeverityDevelopment,"CFG Parse error: Superclass was not expected for object on cfg line "+theReader.getLineNumber());
                theFailedFlag=true;
            }
        }

        /**
         * Each call consumes one tag; ClassName also consumes its text and its end tag. Tokens
         * other than the ones tested are consumed without effect.
         */
        void parse() throws IOException {
            Token token = theLexer.getNextToken();

            if (token instanceof SuperclassEndToken) {
                // Returns control without emitting anything, because the fields were already
                // written into the shared object.
                theState = theEnclosingState;
            }
            else if (token instanceof SuperclassStartToken) {
                // The nested block gets theSuperclass as its object class, so it checks and fills
                // the next level up.
                theState = new ReflectedObjectSuperclassParseState(this,theObject,theSuperclass);
            }
            else if (token instanceof ClassNameStartToken) {
                Token name = theLexer.getNextToken();

                if (name instanceof TextToken) {
                    theSuperclassName = ((TextToken)name).getText();
                    Token end = theLexer.getNextToken();
                    if (!(end instanceof ClassNameEndToken)) {
                        if (M11Debug.Development)
                            M11Debug.log(M11Debug.kSeverityDevelopment,end,"CFG Parse error: Expected end class name token after class name. Cfg line "+theReader.getLineNumber());
                        theFailedFlag = true;
                    }
                }
                else if (name instanceof ClassNameEndToken) {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,name,"CFG Parse error: Empty class names are not allowed. Cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
                else {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,name,"CFG Parse error: Expected name for basic type entry on cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }

                // Only checked when a superclass exists. A name that is missing or differs, for
                // example java.lang.Object for a class that extends some other class, sets the
                // failure flag.
                if (theSuperclass != null) {
                    if (!theSuperclass.getName().equals(theSuperclassName)) {
                        if (M11Debug.Development)
                            M11Debug.log(M11Debug.kSeverityDevelopment,theSuperclassName,"CFG Parse error: Superclass name in cfg file does not match expected superclass name on cfg line "+theReader.getLineNumber());
                        theFailedFlag = true;
                    }
                }
            }
            else if (token instanceof FieldsStartToken) {
                // Fields here are looked up with getDeclaredField on theSuperclass. That is why
                // inherited fields must be listed inside the Superclass block rather than in the
                // object's own Fields block.
                theState = new ReflectedObjectFieldsParseState(this,theObject,theSuperclass);
            }
        }
    }

    /**
     * Collects one Field element: its name from the FieldName element and its value from whichever
     * child state emits into it. It then hands the pair to the enclosing Fields state, which sets
     * the field reflectively.
     */
    class ReflectedObjectFieldParseState extends EmitState {
    /**
       ReflectedObjectFieldParseState

       <Field FieldName /> | |
       <Field FieldName> value </Field> | |
       <Field FieldName> container </Field> | |
       <Field FieldName><ObjectID osid=1 nid=0>binding</ObjectID></Field> | |
       <Field FieldName><reflected object></Field>
    */

        EmitState theEnclosingState;
        String theFieldName = null;
        /**
         * Holds the last value emitted by a child. If no value element appears it stays null, and
         * the field is set to null.
         */
        Object theValue = null;

        ReflectedObjectFieldParseState(EmitState enclosingState) {
            theEnclosingState = enclosingState;
        }

        /**
         * The child's own name is ignored, because the field is named by FieldName, not by any
         * Name inside the value element.
         */
        void emit(String name, Object value) {
            theValue = value;
        }

        void parse() throws IOException {
            Token token = theLexer.getNextToken();

            // Emission happens only at FieldEnd, so FieldName and the value may appear in either
            // order before it.
            if (token instanceof FieldEndToken) {
                if (theFieldName != null) {
                    theEnclosingState.emit(theFieldName,theValue);
                }
                else {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,token,"CFG Parse error: Expected field name for field on cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
                // Control returns to the enclosing state even when the name was missing; the flag
                // set above stops the loop anyway.
                theState = theEnclosingState;
            }
            else if (token instanceof FieldNameStartToken) {
                Token name = theLexer.getNextToken();

                if (name instanceof TextToken) {
                    theFieldName = ((TextToken)name).getText();
                    Token end = theLexer.getNextToken();

                    if (!(end instanceof FieldNameEndToken))
                        if (M11Debug.Development)
                            M11Debug.log(M11Debug.kSeverityDevelopment,end,"CFG Parse error: Expected end field name token after name. Cfg line "+theReader.getLineNumber());
                }
                else if (name instanceof FieldNameEndToken) {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,name,"CFG Parse error: Empty field names are not allowed. Cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
                else {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,name,"CFG Parse error: Expected field name for field on cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
            }
            else if (token instanceof BasicTypeStartTagToken) {
                // Value children receive this state as their enclosing EmitState, so their emit
                // lands in this.emit and their end returns control here.
                theState = new BasicTypeParseState(this,(BasicTypeStartTagToken)token);
            }
            else if (token instanceof ContainerTypeStartTagToken) {
                theState = new ContainerParseState(this,(ContainerTypeStartTagToken)token);
            }
            else if (token instanceof VariableBindingStartToken) {
                theState = new VariableBindingParseState(this);
            }
            else if (token instanceof ReflectedObjectStartToken) {
                // A nested reflected object becomes the field's value. Its own Name, if any, is
                // ignored by emit above.
                theState = new ReflectedObjectParseState(this);
            }
            else {
                if (M11Debug.Development)
                    M11Debug.log(M11Debug.kSeverityDevelopment,"CFG Parse error: Unrecognized field type. Error on cfg line "+theReader.getLineNumber());
                theFailedFlag = true;
            }
        }
    }

    /**
     * Reads a Fields block and sets each listed field on theObject through reflection. Only fields
     * declared on theObjectClass are used; that class is the object's own class or the superclass
     * level given by ReflectedObjectSuperclassParseState.
     */
    class ReflectedObjectFieldsParseState extends EmitState {
    /**
       ReflectedObjectFieldsParseState

       <Fields>
       (<Field FieldName />...)* |
       <!-- for container fields containing a reflected object -->
       (<ContainerType>(<Field FieldName />)*</ContainerType>)
       </Fields>
    */

        ParserState theEnclosingState;
        Object theObject = null;
        Class theObjectClass = null;

        ReflectedObjectFieldsParseState(ParserState enclosingState, Object object, Class objectClass) {
            theEnclosingState = enclosingState;
            theObject = object;
            theObjectClass = objectClass;
        }

        /**
         * Called with the field name and its value. For a Field element the name comes from
         * FieldName; for a container or variable binding placed directly in Fields, it is that
         * element's Name.
         */
        void emit(String name, Object value) {
            if (name != null) {
                try {
                    // getDeclaredField finds private fields but not inherited ones, so each class
                    // level needs its own Fields block.
                    Field field = theObjectClass.getDeclaredField(name);
                    boolean flippedAccess = false;
                    // Access is opened just for the write and closed again afterwards, so the
                    // Field object's flag is left as it was found.
                    if (!field.isAccessible()) {
                        flippedAccess = true;
                        field.setAccessible(true);
                    }
                    // Field.set unwraps boxed values for primitive fields. A value of the wrong
                    // type, or null for a primitive field, raises IllegalArgumentException, which
                    // is caught below.
                    field.set(theObject,value);
                    if (flippedAccess)
                        field.setAccessible(false);
                }
                catch (IllegalAccessException e) {
                    // Each reflection failure is logged with the offending field name and stops
                    // parsing through the flag.
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,name,"CFG Parse error: Access exception trying to set field on cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
                catch (IllegalArgumentException e) {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,name,"CFG Parse error: Types did not match trying to set field on cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
                catch (NullPointerException e) {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,name,"CFG Parse error: Null Pointer Exception occured trying to set field on cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
                catch (NoSuchFieldException e) {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,name,"CFG Parse error: Specified field is not a field of the reflected object class on cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
            }
            else {
                // A null name arrives here when a container or binding placed directly in Fields
                // had no Name element.
                if (M11Debug.Development)
                    M11Debug.log(M11Debug.kSeverityDevelopment,"CFG Parse error: Field name not specified for reflected object on cfg line "+theReader.getLineNumber());
                theFailedFlag = true;
            }
        }

        /**
         * Unlike a single Field, the Fields block accepts a container or variable binding directly
         * and emits it under its own Name. Basic types and reflected objects must be wrapped in a
         * Field element.
         */
        void parse() throws IOException {
            Token token = theLexer.getNextToken();

            if (token instanceof FieldsEndToken) {
                theState = theEnclosingState;
            }
            else if (token instanceof  FieldStartToken) {
                theState = new ReflectedObjectFieldParseState(this);
            }
            else if (token instanceof ContainerTypeStartTagToken) {
                theState = new ContainerParseState(this,(ContainerTypeStartTagToken)token);
            }
            else if (token instanceof VariableBindingStartToken) {
                theState = new VariableBindingParseState(this);
            }
            else {
                if (M11Debug.Development)
                    M11Debug.log(M11Debug.kSeverityDevelopment,"CFG Parse error: Unrecognized field type. Error on cfg line "+theReader.getLineNumber());
                theFailedFlag = true;
            }
        }
    }

    /**
     * Reads a reflected object block. ClassName creates an instance through its no-argument
     * constructor, Superclass and Fields fill it in, and the end tag emits it under the optional
     * Name. ClassName must come before Superclass and Fields, since both need the instance.
     */
    class ReflectedObjectParseState extends ParserState {
    /**
       ReflectedObjectParseState extends ParserState

       <Reflect>
       <Name>Some name</Name> (optional - if given, it will work as any other name token)
       <ClassName>com.meldevo.m11.foo.bar.Foo2</ClassName>
       <Superclass></Superclass>
       <Fields>
       <Field SomeField><E164Token>...</E164Token></Field>
       <Field Foo><ReflectedObject>....</Super></Field>
       <ContainerType>(<Field FieldName1 /> <Field FieldName2 />)*</ContainerType> (specifies fields for the contained reflected objects)
       </Fields>
       </ReflectedObject>
    */

        EmitState theEnclosingState;
        Object theObject = null;
        Class theObjectClass = null;
        /**
         * Optional. When the object sits directly in a group, GroupState rejects a null name,
         * while a Field ignores the name.
         */
        String theName = null;
        String theClassName = null;

        ReflectedObjectParseState(EmitState enclosingState) {
            theEnclosingState = enclosingState;
        }

        void parse() throws IOException {
            Token token = theLexer.getNextToken();

            // End of the block. The object is emitted only if construction succeeded, and control
            // always returns to the enclosing state.
            if (token instanceof ReflectedObjectEndToken) {

                boolean failed = false;

                if (theObject == null) {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,token,"CFG Parse error: unexpected end of ReflectedObject tag on cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                    failed=true;
                }

                if (!failed) {
                    // theName may still be null here if no Name element appeared.
                    theEnclosingState.emit(theName,theObject);
                }
                theState = theEnclosingState;
            }
            else if (token instanceof NameStartToken) {
                Token name = theLexer.getNextToken();

                if (name instanceof TextToken) {
                    theName = ((TextToken)name).getText();
                    Token end = theLexer.getNextToken();

                    if (!(end instanceof NameEndToken)) {
                        if (M11Debug.Development)
                            M11Debug.log(M11Debug.kSeverityDevelopment,end,"CFG Parse error: Expected end name token after name. Cfg line "+theReader.getLineNumber());
                        theFailedFlag = true;
                    }
                }
                else if (name instanceof NameEndToken) {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,name,"CFG Parse error: Empty names are not allowed. Cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
                else {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,name,"CFG Parse error: Expected name for basic type entry on cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
            }
            else if (token instanceof ClassNameStartToken) {
                Token name = theLexer.getNextToken();

                if (name instanceof TextToken) {

                    theClassName = ((TextToken)name).getText();

                    Token end = theLexer.getNextToken();
                    if (!(end instanceof ClassNameEndToken)) {
                        if (M11Debug.Development)
                            M11Debug.log(M11Debug.kSeverityDevelopment,end,"CFG Parse error: Expected end class name token after class name. Cfg line "+theReader.getLineNumber());
                        theFailedFlag = true;
                    }
                }
                else if (name instanceof ClassNameEndToken) {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,name,"CFG Parse error: Empty class names are not allowed. Cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
                else {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,name,"CFG Parse error: Expected name for basic type entry on cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }

                // Runs only when a class name was read. A second ClassName element would replace
                // the first object with a new instance.
                if (theClassName != null) {

                    try {
                        // Class.forName loads the class with this class's loader and initializes
                        // it, running its static initializers.
                        theObjectClass = Class.forName(theClassName);
                        try {

                            // An empty parameter array selects the no-argument constructor, which
                            // may be private.
                            Class[] params = new Class[0];
                            Constructor operator = theObjectClass.getDeclaredConstructor(params);

                            // A constructor that is not accessible is opened only for the call and
                            // then closed again.
                            if (operator.isAccessible()) {
                                theObject = operator.newInstance();
                            }
                            else {
                                operator.setAccessible(true);
                                theObject = operator.newInstance();
                                operator.setAccessible(false);
                            }
                        }
                        catch (NoSuchMethodException e) {
                            // Without a declared no-argument constructor, the class-level
                            // newInstance is tried; its failures are caught by the handlers below.
                            theObject = theObjectClass.newInstance();
                        }
                    }
                    catch (ClassNotFoundException e) {
                        if (M11Debug.Development)
                            M11Debug.log(M11Debug.kSeverityDevelopment,theClassName,"CFG Parse error: Class specified for reflected object in cfg file not available on cfg line "+theReader.getLineNumber());
                        theFailedFlag = true;
                    }
                    catch (IllegalAccessException e) {
                        if (M11Debug.Development)
                            M11Debug.log(M11Debug.kSeverityDevelopment,theClassName,"CFG Parse error: Unable to access a constructor for reflected object on cfg line "+theReader.getLineNumber());
                        theFailedFlag = true;
                    }
                    catch (InstantiationException e) {
                        if (M11Debug.Development)
                            M11Debug.log(M11Debug.kSeverityDevelopment,theClassName,"CFG Parse error: Unable to instantiate reflected object on cfg line "+theReader.getLineNumber());
                        theFailedFlag = true;
                    }
                    catch (Exception e) {
                        // Catch-all for everything else, such as an exception thrown inside the
                        // constructor; the exception itself is logged as well.
                        if (M11Debug.Development)
                            M11Debug.log(M11Debug.kSeverityDevelopment,theClassName,"CFG Parse error: Exception occured trying to construct reflected object on cfg line "+theReader.getLineNumber());
                        if (M11Debug.Development)
                            M11Debug.log(M11Debug.kSeverityDevelopment,e);
                        theFailedFlag = true;
                    }
                }
            }
            else if (token instanceof SuperclassStartToken) {
                // Also reached if ClassName was missing or construction failed.
                if (theObject == null) {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,theClassName,"CFG Parse error: Unable to construct reflected object or <ClassName> did not precede <Superclass> on cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
                else {
                    theState = new ReflectedObjectSuperclassParseState(this,theObject,theObjectClass );
                }
            }
            else if (token instanceof FieldsStartToken) {
                if (theObject == null) {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,theClassName,"CFG Parse error: Unable to construct reflected object or <ClassName> did not precede <Fields> on cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
                else {
                    // Starts at the object's own class; fields of superclasses are set in the
                    // Superclass block.
                    theState = new ReflectedObjectFieldsParseState(this,theObject,theObjectClass);
                }
            }
        }
    }

    /**
     * Reads the Value part of an Entry. Each start tag found is handed to
     * ContainedObjectParseState, and whatever that emits is stored as the entry's value.
     */
    class EntryValueParseState extends EmitState {
    /**
       EntryValueParseState extends EmitState

       <Entry>
       <Value>
       <Entry>...nested entries...</Entry> --OR--
       <"class"T>...</"class"T>
       </Value>
       ...
       </Entry>
    */

        EntryParseState theEnclosingState;

        EntryValueParseState(EntryParseState enclosingState){
            theEnclosingState = enclosingState;
        }

        void parse() throws IOException {
            Token token = theLexer.getNextToken();

            if (token instanceof ValueEndToken) {
                // Returns to the EntryParseState that created this state.
                theState = theEnclosingState;
            }
            else if (token instanceof StartTagToken) {
                // ContainedObjectParseState consumes no token. It only picks the child state for
                // this tag, with this state as the child's enclosing state.
                theState = new ContainedObjectParseState(this,(StartTagToken)token);
            }
            else {
                if (M11Debug.Development)
                    M11Debug.log(M11Debug.kSeverityDevelopment,token,"CFG Parse error: Expected value end tag or value object on cfg line "+theReader.getLineNumber());
                theFailedFlag = true;
            }
        }

        void emit(String name, Object value) {
            // The name is ignored. If one Value holds several objects, only the last one is kept
            // as the value.
            theEnclosingState.setValue(value);
        }
    }

    /**
     * Mirror of the value state for the Key part: each emitted object becomes the entry's key.
     */
    class EntryKeyParseState extends EmitState {
    /**
       EntryKeyParseState extends EmitState

       <Entry>
       <Key>
       <Entry>...nested entries...</Entry> --OR--
       <"class"T>...</"class"T>
       </Key>
       ...
       </Entry>
    */
        EntryParseState theEnclosingState;

        EntryKeyParseState(EntryParseState enclosingState){
            theEnclosingState = enclosingState;
        }

        void parse() throws IOException {
            Token token = theLexer.getNextToken();

            if (token instanceof KeyEndToken) {
                theState = theEnclosingState;
            }
            else if (token instanceof StartTagToken) {
                theState = new ContainedObjectParseState(this,(StartTagToken)token);
            }
            else {
                if (M11Debug.Development)
                    M11Debug.log(M11Debug.kSeverityDevelopment,token,"CFG Parse error: Expected key end tag or key object on cfg line "+theReader.getLineNumber());
                theFailedFlag = true;
            }
        }

        void emit(String name, Object value) {
            // Only the last emitted object is kept as the key.
            theEnclosingState.setKey(value);
        }
    }

    /**
     * Builds one key/value pair in an EntryContainer and emits it with a null name when the Entry
     * closes. Entries are reached only through ContainedObjectParseState, so they appear inside
     * containers or inside another entry's key or value.
     */
    class EntryParseState extends ParserState {
    /**
       EntryParseState

       <Entry>
       <Key>
       <Entry>...nested entries...</Entry> --OR--
       <"class"T>...</"class"T>
       </Key>
       <Value>
       <Entry>...nested entries...</Entry> --OR--
       <"class"T>...</"class"T>
       </Value>
       </Entry>
    */
        EmitState theEnclosingState;
        /**
         * One container per Entry element; the key or value stays unset if its part is missing.
         */
        EntryContainer theEntry = new EntryContainer();

        EntryParseState(EmitState enclosingState) {
            theEnclosingState = enclosingState;
        }

        void setKey(Object key) {
            theEntry.setKey(key);
        }

        void setValue(Object value) {
            theEntry.setValue(value);
        }

        void parse() throws IOException {

            Token token = theLexer.getNextToken();

            if (token instanceof KeyStartToken) {
                // The key and value states return here, so Key and Value may appear in any order
                // and more than once.
                theState = new EntryKeyParseState(this);
            }
            else if (token instanceof ValueStartToken) {
                theState = new EntryValueParseState(this);
            }
            else if (token instanceof EntryEndToken) {
                // Emitted with a null name. A container ignores the name, and so does an enclosing
                // Key or Value state.
                theEnclosingState.emit(null,theEntry);
                theState = theEnclosingState;
            }
        }
    }

    /**
     * Dispatch-only state: the caller already read the start tag, so parse() reads no token and
     * replaces itself with the matching child state. The child is given the original enclosing
     * state, not this one, so its emit and its return both go straight to that state.
     */
    class ContainedObjectParseState extends ParserState {
    /**
       ContainedObjectParseState

       <class>object or nested container or variable binding</class>
    */
        StartTagToken theStartTag;
        EmitState theEnclosingState;
        String theRawValue = null;

        ContainedObjectParseState(EmitState enclosingState, StartTagToken startTag) {
            theEnclosingState = enclosingState;
            theStartTag = startTag;
        }

        void parse() throws IOException {

            if (theStartTag instanceof BasicTypeStartTagToken) {
                theState = new BasicTypeParseState(theEnclosingState,(BasicTypeStartTagToken)theStartTag);
            }
            else if (theStartTag instanceof ContainerTypeStartTagToken) {
                theState = new ContainerParseState(theEnclosingState,(ContainerTypeStartTagToken)theStartTag);
            }
            else if (theStartTag instanceof EntryStartToken) {
                // Only this dispatch can start an Entry, which is why Entry elements are accepted
                // only inside containers and entry parts.
                theState = new EntryParseState(theEnclosingState);
            }
            else if (theStartTag instanceof VariableBindingStartToken) {
                theState = new VariableBindingParseState(theEnclosingState);
            }
            else if (theStartTag instanceof ReflectedObjectStartToken) {
                theState = new ReflectedObjectParseState(theEnclosingState);
            }
            else {
                if (M11Debug.Development)
                    M11Debug.log(M11Debug.kSeverityDevelopment,"CFG Parse error: Only basic types and containers may be elements in a container. Error on cfg line "+theReader.getLineNumber());
                theFailedFlag = true;
            }
        }
    }

    /**
     * Reads the Value section of a container and adds every contained object to theContainer
     * through emit, in document order.
     */
    class ContainerContentsParseState extends EmitState {
    /**
       ContainerContentsParseState extends EmitState

       Parse the contents of a container:

       <Value>
       (<class">...</"class">)*
       .
       .
       .
       </Value>
    */

        ParserState theEnclosingState;
        /**
         * The same Container object held by the enclosing ContainerParseState, so additions made
         * here are visible when that state emits.
         */
        Container theContainer;

        ContainerContentsParseState(ParserState enclosingState, Container container) {
            theContainer = container;
            theEnclosingState = enclosingState;
        }

        void parse() throws IOException {
            Token token = theLexer.getNextToken();


            if (token instanceof ValueEndToken) {
                theState = theEnclosingState;
            }
            else if (token instanceof StartTagToken) {
                // Each start tag goes through ContainedObjectParseState, which makes this state
                // the enclosing one for the element.
                theState = new ContainedObjectParseState(this,(StartTagToken)token);
            }
            else {
                if (M11Debug.Development)
                    M11Debug.log(M11Debug.kSeverityDevelopment,token,"CFG Parse error: Expected value end tag or contained object on cfg line "+theReader.getLineNumber());
                theFailedFlag = true;
            }
        }

        void add(Object object) {
            theContainer.add(object);
        }

        /**
         * Names of contained elements are discarded; the container keeps only the values.
         */
        void emit(String dummy, Object value) {
            theContainer.add(value);
        }
    }

    /**
     * Reads a container element: its optional Name, then its Value section. On the matching end
     * tag it emits the finished container's result to the enclosing state.
     */
    class ContainerParseState extends ParserState {
    /**
       ContainerParseState

       <Basic start tag name="some tag">
       <Value>
       <"Class1">foo</"Class1">
       <"Class2">3.1415927</"Class2">
       <"Class3">false</"Class3">
       <"Class4">1</"Class4">
       .
       .
       .
       </Value>
       </Basic end tag>
    */

        EmitState theEnclosingState;
        ContainerTypeStartTagToken theStartToken;
        Container theContainer;
        String theName;

        ContainerParseState(EmitState enclosingState, ContainerTypeStartTagToken startToken) {
            theEnclosingState = enclosingState;
            theStartToken = startToken;
            // The start token supplies the container for this element; the value of its get() is
            // what gets emitted.
            theContainer = startToken.getContainer();
        }

        void parse() throws IOException {
            Token token = theLexer.getNextToken();


            if (token instanceof ContainerTypeEndTagToken) {
                // The end tag must match this element's start tag. On a mismatch nothing is
                // emitted, but control still returns to the enclosing state.
                if (((EndTagToken)token).matches(theStartToken)) {
                    // theName may be null. A group or Fields block then rejects the emit, while a
                    // container or entry part ignores the name.
                    theEnclosingState.emit(theName,theContainer.get());
                }
                else {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,token,"CFG Parse error: End tag does not match start tag on cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
                theState = theEnclosingState;
            }
            else if (token instanceof NameStartToken) {
                Token name = theLexer.getNextToken();

                if (name instanceof TextToken) {
                    theName = ((TextToken)name).getText();
                    Token end = theLexer.getNextToken();

                    if (!(end instanceof NameEndToken)) {
                        if (M11Debug.Development)
                            M11Debug.log(M11Debug.kSeverityDevelopment,end,"CFG Parse error: Expected end name token after name. Cfg line "+theReader.getLineNumber());
                        theFailedFlag = true;
                    }
                }
                else if (name instanceof NameEndToken) {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,name,"CFG Parse error: Empty names are not allowed. Cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
                else {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,name,"CFG Parse error: Expected name for basic type entry on cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
            }
            else if (token instanceof ValueStartToken) {
                // The contents state shares theContainer and returns here at the Value end tag, so
                // this state reads the container's own end tag.
                theState = new ContainerContentsParseState(this,theContainer);
            }
        }
    }

    /**
     * Forwards an ObjectID element to BasicTypeParseState, which reads its Value and emits the
     * constructed object id to the enclosing binding state.
     */
    class VariableBindingObjectIdParseState extends ParserState {
    /**
       VariableBindingObjectIdParseState

       can be:
       <ObjectID oid="customer_id" nid="1"></ObjectoID>
       <ObjectID nid="4" oid="4"></ObjectoID>
       <ObjectID nid="5" oid="trunkgroup_id"></ObjectoID>
       <ObjectID nid="5" oid="5"></ObjectoID>
       <ObjectID oid="foo"></ObjectoID>
    */
        EmitState theEnclosingState;
        ObjectIdStartToken theToken;

        VariableBindingObjectIdParseState(EmitState enclosingState, ObjectIdStartToken token) {
            theEnclosingState = enclosingState;
            theToken = token;
        }

        void parse() throws IOException {
            // Reads no token, because the start tag was already consumed and the basic type state
            // continues from there. ObjectIdStartToken is passed as the basic type start tag, so
            // its matching end tag builds the value.
            theState = new BasicTypeParseState(theEnclosingState,theToken);
        }
    }

    /**
     * Reads the Value section of a variable binding and renames whatever it contains to "Value",
     * so the binding state can tell it apart from the object id.
     */
    class VariableBindingValueParseState extends EmitState {
    /**
       VariableBindingValueParseState extends EmitState

       <Value>
       <"?">...</"?">
       </Value>
    */

        EmitState theEnclosingState;

        VariableBindingValueParseState(EmitState enclosingState){
            theEnclosingState = enclosingState;
        }

        void parse() throws IOException {
            Token token = theLexer.getNextToken();


            if (token instanceof ValueEndToken) {
                theState = theEnclosingState;
            }
            else if (token instanceof BasicTypeStartTagToken) {
                // Only basic types are accepted as a binding value; containers or reflected
                // objects here are errors.
                theState = new ContainedObjectParseState(this,(StartTagToken)token);
            }
            else {
                if (M11Debug.Development)
                    M11Debug.log(M11Debug.kSeverityDevelopment,token,"CFG Parse error: Expected value end tag or value object on cfg line "+theReader.getLineNumber());
                theFailedFlag = true;
            }
        }

        void emit(String name, Object value) {
            // The constant name is how VariableBindingParseState routes the value to setValue.
            theEnclosingState.emit("Value",value);
        }
    }

    /**
     * Collects an optional Name, an ObjectID and an optional Value, then emits a VariableBinding
     * under the Name at the end tag. The ObjectID is required; without it nothing is emitted and
     * parsing fails.
     */
    class VariableBindingParseState extends EmitState {
    /**
       VariableBindingParseState extends EmitState

       <VariableBinding>
       <Name>someNameForGrouping</Name>
       <ObjectID>
       <Value>
       <"?">...</"?">
       </Value>
       </VariableBiding>
    */
        EmitState theEnclosingState;
        ObjectId theObjectId = null;
        Object theValue      = null;
        String theName       = null;

        static final String kObjectID = "ObjectID";
        static final String kValue    = "Value";

        VariableBindingParseState(EmitState enclosingState) {
            theEnclosingState = enclosingState;
        }

        void setValue(Object value) {
            theValue = value;
        }

        void setObjectId(ObjectId objectId) {
            theObjectId = objectId;
        }

        /**
         * Any name other than "Value", including null, is treated as the object id and cast to
         * ObjectId, so the ObjectID element must not carry a Name of "Value".
         */
        void emit(String name, Object value) {
            if (kValue.equals(name)) {
                setValue(value);
            }
            else {
                setObjectId((ObjectId)value);
            }
        }

        void parse() throws IOException {
            Token token = theLexer.getNextToken();

            if (token instanceof VariableBindingEndToken) {

               boolean failed = false;

                if (theObjectId == null) {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,token,"CFG Parse error: No objectid was specified for variable binding on cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                    failed=true;
                }

                if (!failed) {
                    // The value may be null when no Value section was given.
                    theEnclosingState.emit(theName,new VariableBinding(theObjectId,theValue));
                }
                theState = theEnclosingState;
            }
            else if (token instanceof NameStartToken) {
                Token name = theLexer.getNextToken();

                if (name instanceof TextToken) {
                    theName = ((TextToken)name).getText();
                    Token end = theLexer.getNextToken();

                    if (!(end instanceof NameEndToken)) {
                        if (M11Debug.Development)
                            M11Debug.log(M11Debug.kSeverityDevelopment,end,"CFG Parse error: Expected end name token after name. Cfg line "+theReader.getLineNumber());
                        theFailedFlag = true;
                    }
                }
                else if (name instanceof NameEndToken) {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,name,"CFG Parse error: Empty names are not allowed. Cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
                else {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,name,"CFG Parse error: Expected name for basic type entry on cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
            }
            else if (token instanceof ValueStartToken) {
                // The value state emits back into this state under "Value".
                theState = new VariableBindingValueParseState(this);
            }
            else if (token instanceof ObjectIdStartToken) {
                // The start token is passed on so that the basic type state can match it against
                // the end tag.
                theState = new VariableBindingObjectIdParseState(this,(ObjectIdStartToken)token);
            }
        }
    }

    /**
     * Reads one typed scalar: an optional Name and a Value, then, on the matching end tag, asks
     * that end tag to build the value from the raw text and emits it. Object ids in variable
     * bindings are read this way too.
     */
    class BasicTypeParseState extends ParserState {
    /**
       BasicTypeParseState

       <T type="someType" (optional for exceptions)>
       <Name>some name</Name>
       <Value>some value</Value> (may be null for exceptions)
       </T>
    */
        EmitState theEnclosingState;
        BasicTypeStartTagToken theStartTag;
        /**
         * Stays null without a Name element, and an emit into a group then fails.
         */
        String theName       = null;
        String theRawValue   = null;
        Object theValue      = null;

        BasicTypeParseState(EmitState enclosingState, BasicTypeStartTagToken startTag) {
            theEnclosingState = enclosingState;
            theStartTag = startTag;
        }

        void parse() throws IOException {
            Token token = theLexer.getNextToken();


            if (token instanceof BasicTypeEndTagToken) {
                if (((EndTagToken)token).matches(theStartTag)) {

                    boolean failed = false;

                    // A missing Value is allowed only for NullStartToken elements. For example,
                    // <Value></Value> sets the raw text to "" and passes this check, while no
                    // Value element at all leaves it null and fails unless the tag is a null tag.
                    if (theRawValue == null) {
                        if (!(theStartTag instanceof NullStartToken)) {
                            if (M11Debug.Development)
                                M11Debug.log(M11Debug.kSeverityDevelopment,token,"CFG Parse error: No value was specified for basic type entry on cfg line "+theReader.getLineNumber());
                            theFailedFlag = true;
                            failed=true;
                        }
                    }
                    if (!failed) {
                        // The end tag builds the object from the raw text, so the matched end tag
                        // decides the value's type. With a null tag the raw text may be null.
                        theValue = ((BasicTypeEndTagToken)token).constructValue(theRawValue);
                        theEnclosingState.emit(theName,theValue);
                    }
                }
                else {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,token,"CFG Parse error: End tag does not match start tag on cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
                // Control returns to the enclosing state even on a mismatch; the flag stops the
                // loop.
                theState = theEnclosingState;
            }
            else if (token instanceof NameStartToken) {
                Token name = theLexer.getNextToken();

                if (name instanceof TextToken) {
                    theName = ((TextToken)name).getText();
                    Token end = theLexer.getNextToken();

                    if (!(end instanceof NameEndToken)) {
                        if (M11Debug.Development)
                            M11Debug.log(M11Debug.kSeverityDevelopment,end,"CFG Parse error: Expected end name token after name. Cfg line "+theReader.getLineNumber());
                        theFailedFlag = true;
                    }
                }
                else if (name instanceof NameEndToken) {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,name,"CFG Parse error: Empty names are not allowed. Cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
                else {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,name,"CFG Parse error: Expected name for basic type entry on cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
            }
            else if (token instanceof ValueStartToken) {
                // The Value text is kept raw; a second Value element replaces the first.
                Token value = theLexer.getNextToken();

                if (value instanceof TextToken) {
                    theRawValue = ((TextToken)value).getText();
                    Token end = theLexer.getNextToken();
                    if (!(end instanceof ValueEndToken)) {
                        if (M11Debug.Development)
                            M11Debug.log(M11Debug.kSeverityDevelopment,end,"CFG Parse error: Expected end value token after value. Cfg line "+theReader.getLineNumber());
                        theFailedFlag = true;
                    }
                }
                else if (value instanceof ValueEndToken) {
                    // A Value that closes immediately yields the empty string, not null, so the
                    // element counts as having a value.
                    theRawValue = "";
                }
                else {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,value,"CFG Parse error: Expected value for string on cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
            }
        }
    }

    /**
     * One top-level group. Its start tag's text names the group, and every item emitted into it
     * becomes a StorageEntry keyed by group and item name in the shared table.
     */
    class GroupState extends EmitState {
    /**
       GroupState extends EmitState
    */
        StartTagToken theStartTag;

        GroupState(StartTagToken startTag) {
            theStartTag = startTag;
        }

        /**
         * The tag text of the opening element, used as the group part of every entry.
         */
        String getGroup() {
            return theStartTag.getTag();
        }

        void emit(String name, Object value) {
            // Each item directly in a group needs a Name; without one it is rejected rather than
            // stored.
            if (name != null) {
                StorageEntry entry = new StorageEntry(getGroup(),name,value);
                // Stored as its own key, so lookups rely on StorageEntry equality. A later item
                // equal to an earlier one replaces its stored value.
                theStorageTable.put(entry,entry);
            }
            else {
                if (M11Debug.Development)
                    M11Debug.log(M11Debug.kSeverityDevelopment,"CFG Parse error: Emit was called for an entry with a null name on cfg line "+theReader.getLineNumber());
                theFailedFlag = true;
            }
        }

        void parse() throws IOException {
            Token token = theLexer.getNextToken();

            // Any end tag is tested first, and only one that matches this group's start tag closes
            // the group.
            if (token instanceof EndTagToken) {
                if (((EndTagToken)token).matches(theStartTag)) {
                    // A new GlobalState rather than a stored one, since GlobalState holds no data.
                    theState = new GlobalState();
                }
                else {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,token,"CFG Parse error: End of group tag does not match nearest start of group tag on line: "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
            }
            else if (token instanceof BasicTypeStartTagToken) {
                theState = new BasicTypeParseState(this,(BasicTypeStartTagToken)token);
            }
            else if (token instanceof ContainerTypeStartTagToken) {
                theState = new ContainerParseState(this,(ContainerTypeStartTagToken)token);
            }
            else if (token instanceof VariableBindingStartToken) {
                theState = new VariableBindingParseState(this);
            }
            else if (token instanceof ReflectedObjectStartToken) {
                theState = new ReflectedObjectParseState(this);
            }
            else {
                if (M11Debug.Development)
                    M11Debug.log(M11Debug.kSeverityDevelopment,token,"CFG Parse error: Expected end of group tag or data item tag on cfg line "+theReader.getLineNumber());
                theFailedFlag = true;
            }
        }
    }

    /**
     * Terminal state: having it in theState is what ends the loop in parseConfig, so parse() does
     * nothing.
     */
    class FinalState extends ParserState {
    /**
          <EOF>
    */
        FinalState() {
        }

        void parse() throws IOException{
        }
    }

    /**
     * Top level inside M11Cfg: each start tag opens a group, and the closing M11Cfg tag or the end
     * of file finishes parsing.
     */
    class GlobalState extends ParserState {
    /**
       GlobalState

       <Basic Start Tag Here>BasicTypeParseState</BasicTypeParseState>
       <Entry>EntryParseState</Entry>
       <Arbitrary tag here>GroupParseState ...</Arbitrary tag here>
       <EOF /> |
       </M11Cfg>
    */

        GlobalState() {
        }

        void parse() throws IOException {
            Token token = theLexer.getNextToken();

            // Any start tag opens a group named by its tag text, whatever kind of tag the lexer
            // produced.
            if (token instanceof StartTagToken) {
                theState = new GroupState((StartTagToken)token);
            }
            else if (token instanceof EndTagToken) {
                // Compared ignoring case, so </m11cfg> also ends parsing.
                if (((EndTagToken)token).getTag().equalsIgnoreCase("M11Cfg")) {
                    theState = new FinalState();
                }
                else {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,token,"CFG Parse error: Expected <M11Cfg> on cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
            }
            else if (token instanceof EOFToken) {
                // End of file is accepted even without the closing M11Cfg tag.
                theState = new FinalState();
            }
            else {
                if (M11Debug.Development)
                    M11Debug.log(M11Debug.kSeverityDevelopment,token,"CFG Parse error: Expected Start of a group tag on cfg line "+theReader.getLineNumber());
                theFailedFlag = true;
            }
        }
    }

    /**
     * Expects the opening M11Cfg tag right after the XML declaration.
     */
    class XMLState extends ParserState {
    /**
       XMLState

       <M11Cfg>GlobalState</M11Cfg>
    */

        XMLState() {
        }

        void parse() throws IOException {
            Token token = theLexer.getNextToken();

            if (token instanceof StartTagToken) {
                // Case is ignored, so <m11cfg> is accepted too.
                if (((StartTagToken)token).getTag().equalsIgnoreCase("M11Cfg")) {
                    theState = new GlobalState();
                }
                else {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,token,"CFG Parse error: Expected <M11Cfg> on cfg line "+theReader.getLineNumber());
                    theFailedFlag = true;
                }
            }
            else {
                if (M11Debug.Development)
                    M11Debug.log(M11Debug.kSeverityDevelopment,token,"CFG Parse error: Expected <M11Cfg> on cfg line "+theReader.getLineNumber());
                theFailedFlag = true;
            }
        }
    }

    /**
     * First state: only the XML declaration may come first in the file.
     */
    class InitialState extends ParserState {
    /**
       InitialState

       <?xml version='1.0'?>XMLState</M11Cfg>
    */

        InitialState() {
        }

        void parse() throws IOException {
            Token token = theLexer.getNextToken();

            if (token instanceof StartTagToken) {
                // The declaration arrives as a start tag whose text must equal this exact string
                // apart from case.
                if (((StartTagToken)token).getTag().equalsIgnoreCase("?xml version='1.0'?")) {
                    theState = new XMLState();
                }
                else {
                    if (M11Debug.Development)
                        M11Debug.log(M11Debug.kSeverityDevelopment,token,"CFG Parse error: Expected XML tag on cfg line "+theReader.getLineNumber());
                    theFailedFlag =true;
                }
            }
            else {
                if (M11Debug.Development)
                    M11Debug.log(M11Debug.kSeverityDevelopment,token,"CFG Parse error: Expected XML tag on cfg line "+theReader.getLineNumber());
                theFailedFlag = true;
            }
        }
    }

    /**
       EmitState abstract class
    */
    abstract class EmitState extends ParserState {

        EmitState() {
        }

        /**
         * Called by a finished child state with the element's Name, or null, and its built value.
         * Each subclass decides whether to store, rename or reject it.
         */
        abstract void emit(String name, Object value);
        abstract void parse() throws IOException;
    }

    /**
       ParserState abstract class
    */
    abstract class ParserState {

        ParserState() {
        }

        public String toString() {
            // Used by the verbose log in parseConfig; it gives the binary class name of the state.
            return this.getClass().getName();
        }

        /**
         * Called once per loop pass. It reads tokens from the shared lexer and may replace
         * theState.
         */
        abstract void parse() throws IOException;
    }
}
