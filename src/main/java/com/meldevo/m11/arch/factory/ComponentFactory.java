package com.meldevo.m11.arch.factory;

import com.meldevo.m11.arch.m11component.IM11Component;
import com.meldevo.m11.debug.M11Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;


/**
 *  Creates a M11 Component dynamically.  This factory uses a file to read in the list
 *  of IM11Components that need to be created.  Example of usage:
 *  <pre>
 *      ComponentFactory factory = new ComponentFactory();
 *      M11ComponentManager componentManager = new M11ComponentManager();
 *      componentManager.addM11Components(factory.createAll());
 *      componentManager.start();
 *  </pre>
 */

public class ComponentFactory
{
    private ComponentLoader theLoader     = new ComponentLoader();
    private Hashtable theLoadedComponents = new Hashtable();
    /**
     * Relative path, resolved against the working directory; setComponentFile replaces it before
     * the next createAll.
     */
    private String theComponentsFile      = new String("comps.m11");

    /**
     *  public method - Creates ALL the IM11Components defined in the components file.
     *
     *  @result     Vector<IM11Component> components.
     */
    public Vector createAll()
    {
        IM11Component  component  = null;
        String        descriptor  = null;

        Vector       components   = new Vector();
        Vector       manifest     = new Vector();
        FileReader   input        = null;
        StringBuffer buff;
        int          ch           = 0;

        try
        {
            input = new FileReader(new File(theComponentsFile));

            // read in the components file and
            // build a Vector which contains ALL the names of
            //   the components which need to be booted.
            buff = new StringBuffer();
            // Reads until read() returns -1; characters are decoded with the platform default
            // charset.
            while (-1 != (ch = input.read()))
            {
                buff.append((char) ch);
            }
            input.close();

            // Default delimiters are spaces, tabs and line breaks, so names may sit one or several
            // per line; an empty file gives an empty result.
            StringTokenizer tokens = new StringTokenizer(buff.toString());
            while (tokens.hasMoreTokens())
            {
                manifest.add(tokens.nextToken());
            }
        }
        catch (FileNotFoundException e)
        {
            // A missing or unreadable file is only reported; createAll then returns an empty
            // Vector rather than throwing.
            System.out.println("Component-list file not found: " + theComponentsFile);
        }
        catch (IOException e)
        {
            System.out.println("Error reading file: " + theComponentsFile);
        }
        finally
        {
            try
            {
                if (input != null)
                    input.close();
            }
            catch (IOException e)
            {} // do nothing
        }

        if (manifest == null)
        {
            return components;
        }

        // Names are taken from the front, so components come back in file order; names that fail
        // to load are skipped.
        while (manifest.size() != 0)
        {
            descriptor = (String)manifest.remove(0);
            // A name listed twice yields the same cached instance twice in the result.
            component  = load(descriptor);
            if (component != null)
            {
                components.addElement(component);
                if (M11Debug.Development)
                    M11Debug.log(M11Debug.kSeverityDevelopment,"Loaded Component: " + descriptor);
            }
        }
        return components;
    }

    /**
     *  public method - Loads a component.
     *
     *  @param   descriptor   string that idendifies the component class to load.
     *
     *  @result  IM11Component.
     */
	public IM11Component load(String descriptor)
	{
        IM11Component     component        = null;
        ComponentDescriptor  descriptor_OBJ  = null;

		// Cache keyed by the descriptor string: repeat calls return the first instance instead of
		// creating a new one.
		if (theLoadedComponents.containsKey(descriptor))
		{
            descriptor_OBJ   = (ComponentDescriptor) theLoadedComponents.get(descriptor);
            component        = descriptor_OBJ.Component;
        }
		else
		{
			component =  theLoader.load(descriptor);
            if (component != null)
            {
                descriptor_OBJ       = new ComponentDescriptor();
                descriptor_OBJ.Name      = new String(descriptor);
                descriptor_OBJ.Component = component;

                theLoadedComponents.put(descriptor, descriptor_OBJ);
            }
		}
		return component;
	}


    /**
     *  public method - releases the i m11 component from the factory's loaded component Hashtable.
     *
     *  @result     boolean - true if component was successfully removed.
     */
	public boolean release(String descriptor)
	{
        ComponentDescriptor  descriptor_OBJ  = null;

		boolean released      = false;
		if (theLoadedComponents.containsKey(descriptor))
        {
            descriptor_OBJ       = (ComponentDescriptor) theLoadedComponents.get(descriptor);
            // Only the factory's reference is dropped; the component is not stopped, and a later
            // load creates a fresh instance.
            theLoadedComponents.remove(descriptor);
            descriptor_OBJ.Name      = null;
            descriptor_OBJ.Component = null;
            descriptor_OBJ           = null;
            released                 = true;
        }
        return released;
	}

    /**
     *  public method - sets the component describing file.
     *
     *  @param   fileName   name of the file that lists the component classes to load.
     */
    public void setComponentFile(String fileName)
    {
        theComponentsFile = new String(fileName);
    }

}
