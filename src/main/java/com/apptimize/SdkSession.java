/*
 * Bundles an experiment manager, a command channel and an app context into one session object,
 * through which callers run test methods, read variables, record events and change user
 * attributes. Most instance methods forward to the ExperimentManager given to the constructor, and
 * attribute changes also push variable names through the command channel when one exists. Test
 * runs go from runTestMethod or runNamedTest into invokeTestMethod, which finds a public
 * no-argument method by reflection and falls back to the test's baseline when it cannot run it.
 * Static helpers check and read a Properties object, taking their keys, messages and accepted
 * aliases from tables built once in the static initializer.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds its collaborators in final fields set once by the constructor, so a session never swaps
 * its manager, channel or settings after it is built.
 */
public class SdkSession
{

  /**
   * Log messages and property keys, read by fixed index throughout the class; each index must stay
   * paired with the text the calling method expects.
   */
  private static final String[] stringTable;

  /**
   * Passed as the tag to every Logger call in the class.
   */
  private static final String logTag;

  /**
   * Public and not final, so any code can overwrite it after the static initializer sets it.
   */
  public static String defaultValue;

  /**
   * Property keys accepted by {@link #validateProperties}.
   */
  final static Set<String> allowedKeys;

  /**
   * Accepted values of the app key property, mapped to the values they resolve to.
   */
  final static Map<String, String> valueAliases;

  /**
   * Accepted values of the server region property, mapped to the values they resolve to.
   */
  final static Map<String, String> regionAliases;

  /**
   * Accepted values of the platform property, mapped to the values they resolve to.
   */
  final static Map<String, String> platformAliases;

  static {
    // Entry i is built from the i-th literal, so reordering these assignments shifts every
    // stringTable[i] lookup below.
    String[] strings = new String[74];
    strings[0] = decodeString(toXorChars(""));
    strings[1] = decodeString(toXorChars(""));
    strings[2] = decodeString(toXorChars(""));
    strings[3] = decodeString(toXorChars(""));
    strings[4] = decodeString(toXorChars(""));
    strings[5] = decodeString(toXorChars(""));
    strings[6] = decodeString(toXorChars(""));
    strings[7] = decodeString(toXorChars(""));
    strings[8] = decodeString(toXorChars(""));
    strings[9] = decodeString(toXorChars(""));
    strings[10] = decodeString(toXorChars(""));
    strings[11] = decodeString(toXorChars(""));
    strings[12] = decodeString(toXorChars(""));
    strings[13] = decodeString(toXorChars(""));
    strings[14] = decodeString(toXorChars(""));
    strings[15] = decodeString(toXorChars(""));
    strings[16] = decodeString(toXorChars(""));
    strings[17] = decodeString(toXorChars(""));
    strings[18] = decodeString(toXorChars(""));
    strings[19] = decodeString(toXorChars(""));
    strings[20] = decodeString(toXorChars(""));
    strings[21] = decodeString(toXorChars(""));
    strings[22] = decodeString(toXorChars(""));
    strings[23] = decodeString(toXorChars(""));
    strings[24] = decodeString(toXorChars(""));
    strings[25] = decodeString(toXorChars(""));
    strings[26] = decodeString(toXorChars(""));
    strings[27] = decodeString(toXorChars(""));
    strings[28] = decodeString(toXorChars(""));
    strings[29] = decodeString(toXorChars(""));
    strings[30] = decodeString(toXorChars(""));
    strings[31] = decodeString(toXorChars(""));
    strings[32] = decodeString(toXorChars(""));
    strings[33] = decodeString(toXorChars(""));
    strings[34] = decodeString(toXorChars(""));
    strings[35] = decodeString(toXorChars(""));
    strings[36] = decodeString(toXorChars(""));
    strings[37] = decodeString(toXorChars(""));
    strings[38] = decodeString(toXorChars(""));
    strings[39] = decodeString(toXorChars(""));
    strings[40] = decodeString(toXorChars(""));
    strings[41] = decodeString(toXorChars(""));
    strings[42] = decodeString(toXorChars(""));
    strings[43] = decodeString(toXorChars(""));
    strings[44] = decodeString(toXorChars(""));
    strings[45] = decodeString(toXorChars(""));
    strings[46] = decodeString(toXorChars(""));
    strings[47] = decodeString(toXorChars(""));
    strings[48] = decodeString(toXorChars(""));
    strings[49] = decodeString(toXorChars(""));
    strings[50] = decodeString(toXorChars(""));
    strings[51] = decodeString(toXorChars(""));
    strings[52] = decodeString(toXorChars(""));
    strings[53] = decodeString(toXorChars(""));
    strings[54] = decodeString(toXorChars(""));
    strings[55] = decodeString(toXorChars(""));
    strings[56] = decodeString(toXorChars(""));
    strings[57] = decodeString(toXorChars(""));
    strings[58] = decodeString(toXorChars(""));
    strings[59] = decodeString(toXorChars(""));
    strings[60] = decodeString(toXorChars(""));
    strings[61] = decodeString(toXorChars(""));
    strings[62] = decodeString(toXorChars(""));
    strings[63] = decodeString(toXorChars(""));
    strings[64] = decodeString(toXorChars(""));
    strings[65] = decodeString(toXorChars(""));
    strings[66] = decodeString(toXorChars(""));
    strings[67] = decodeString(toXorChars(""));
    strings[68] = decodeString(toXorChars(""));
    strings[69] = decodeString(toXorChars(""));
    strings[70] = decodeString(toXorChars(""));
    strings[71] = decodeString(toXorChars(""));
    strings[72] = decodeString(toXorChars(""));
    strings[73] = decodeString(toXorChars(""));
    // The static field is assigned only after all 74 slots are filled, so no method reads a partly
    // built table.
    stringTable = strings;

    logTag = SdkSession.class.getSimpleName();
    defaultValue = decodeString(toXorChars(""));

    // Wrapped as unmodifiable below, so validateProperties always checks against the keys added
    // here; equal strings would collapse into one entry.
    Set<String> localAllowedKeys = new HashSet<String>();
    localAllowedKeys.add(decodeString(toXorChars("")));
    localAllowedKeys.add(decodeString(toXorChars("")));
    localAllowedKeys.add(decodeString(toXorChars("")));
    localAllowedKeys.add(decodeString(toXorChars("")));
    localAllowedKeys.add(decodeString(toXorChars("")));
    localAllowedKeys.add(decodeString(toXorChars("")));
    localAllowedKeys.add(decodeString(toXorChars("")));
    localAllowedKeys.add(decodeString(toXorChars("")));
    localAllowedKeys.add(decodeString(toXorChars("")));
    localAllowedKeys.add(decodeString(toXorChars("")));
    allowedKeys = Collections.unmodifiableSet(localAllowedKeys);

    // Each alias map is filled by two put calls; a repeated key would keep only the value from the
    // later call.
    Map<String, String> localValueAliases = new HashMap<String, String>();
    localValueAliases.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
    localValueAliases.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
    valueAliases = Collections.unmodifiableMap(localValueAliases);

    Map<String, String> localRegionAliases = new HashMap<String, String>();
    localRegionAliases.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
    localRegionAliases.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
    regionAliases = Collections.unmodifiableMap(localRegionAliases);

    Map<String, String> localPlatformAliases = new HashMap<String, String>();
    localPlatformAliases.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
    localPlatformAliases.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
    platformAliases = Collections.unmodifiableMap(localPlatformAliases);
  }

  private final ExperimentManager delegate;
  private final CommandChannel commandChannel;
  private final AppContext settingsProvider;
  private final android.content.Context context;
  private final String appToken;
  private final ValueSupplier primaryService;
  private final ValueSupplier secondaryService;
  private final ApptimizeOptions options;
  private final java.util.Properties properties;
  private final boolean enabled;

  /**
   * Stores every argument as given, with no null checks; a null delegate or settingsProvider only
   * fails later, when a method that uses it is called.
   */
  public SdkSession(ExperimentManager delegate, CommandChannel commandChannel, AppContext settingsProvider, android.content.Context context, String appToken, ValueSupplier primaryService, ValueSupplier secondaryService, ApptimizeOptions options, java.util.Properties properties, boolean enabled) {
    int sentinel = AppContext.sentinel;
    this.delegate = delegate;
    this.commandChannel = commandChannel;
    this.settingsProvider = settingsProvider;
    this.context = context;
    this.appToken = appToken;
    this.primaryService = primaryService;
    this.secondaryService = secondaryService;
    this.options = options;
    this.properties = properties;
    this.enabled = enabled;
    if (sentinel != 0)
      Flags.enabled = !Flags.enabled;
  }

  
  public static java.lang.RuntimeException invokeTestMethod(com.apptimize.ApptimizeTest test, com.apptimize.NamedAction action, java.lang.String testName, com.apptimize.ExperimentManager delegate)
  {
    int _s = AppContext.sentinel;
    java.lang.String methodName = stringTable[55];

    try
    {
      if ( action != null )
      {
        methodName = action.getLabel();
      }

      java.lang.reflect.Method methodToInvoke = null;

      try
      {
        methodToInvoke = test.getClass().getMethod(methodName);
      }
      catch (java.lang.NoSuchMethodException e)
      {
        // In the first rename branch the original name is logged, and in the second the rewritten
        // name is logged.
        String loggedName = methodName;
        String caseSensitiveMethodName = null;

        if ( methodName.contains(stringTable[42]) )
        {
          caseSensitiveMethodName = methodName.replace(stringTable[69], stringTable[46]);
        }
        else if ( methodName.contains(stringTable[68]) )
        {
          caseSensitiveMethodName = methodName.replace(stringTable[48], stringTable[57]);
          loggedName = caseSensitiveMethodName;
        }

        if ( caseSensitiveMethodName != null )
        {
          try
          {
            methodToInvoke = test.getClass().getMethod(caseSensitiveMethodName);
            // methodName is updated so the later log lines and error messages show the name that
            // was actually resolved.
            methodName = caseSensitiveMethodName;
          }
          catch (java.lang.NoSuchMethodException e1)
          {
            methodToInvoke = null;
          }
        }

        if ( methodToInvoke == null ) {
          Logger.errorTagged(logTag, stringTable[65] + loggedName +
              stringTable[44] + testName + stringTable[63]);
          // Reassigned before baseline() because, if baseline() throws, the outer catch logs
          // methodName; the same holds for the other assignments made just before baseline()
          // below.
          methodName = stringTable[54];
          test.baseline();
          return null;
        }
      }

      if ( action != null )
      {
        Logger.infoTagged(logTag, stringTable[60] + testName + stringTable[43] + methodName + stringTable[72]);
      }

      // Verify that the method throws only runtime exceptions:
      for ( java.lang.Class<?> exceptionType : methodToInvoke.getExceptionTypes() )
      {
        // Any declared checked exception type rejects the method, since invoke could then surface
        // a checked cause that this method does not rethrow.
        if ( !java.lang.RuntimeException.class.isAssignableFrom(exceptionType) )
        {
          Logger.errorTagged(logTag, stringTable[49] +
              methodName + stringTable[70] +
              testName + stringTable[73]);
          methodName = stringTable[50];
          test.baseline();
          return null;
        }
        if ( _s != 0 ) break;
      }
      // Record participation in the test before running it
      if ( action != null && delegate != null)
      {
        // Participation is recorded before the call, so it counts even when the test method then
        // throws.
        delegate.recordParticipation(NameFormatter.buildKey(stringTable[62], null, testName));
      }

      try
      {
        methodToInvoke.invoke(test);
        return null;
      }
      catch (IllegalAccessException e)
      {
        Logger.errorTaggedWithThrowable(logTag, stringTable[53] + methodName + stringTable[45] + testName + stringTable[56], e);
        methodName = stringTable[51];
        test.baseline();
        return null;
      }
      catch (java.lang.reflect.InvocationTargetException e)
      {
        // A RuntimeException cause is unwrapped and returned rather than thrown, leaving the
        // caller to decide. Any other cause, such as an Error, is only logged, and null is
        // returned.
        if ( e.getCause() instanceof java.lang.RuntimeException ) {
          Logger.errorTaggedWithThrowable(logTag, stringTable[71] + methodName + stringTable[52] + testName + stringTable[67], e);
          return (java.lang.RuntimeException) e.getCause();
        } else {
          Logger.errorTaggedWithThrowable(logTag, stringTable[66] + methodName + stringTable[59] + testName + stringTable[64], e);
          return null;
        }
      }
    }
    catch (java.lang.RuntimeException e)
    {
      // Catches runtime failures from anywhere above, including getMethod and baseline(), and
      // returns them instead of letting them propagate.
      Logger.errorTaggedWithThrowable(logTag, stringTable[61] + methodName + stringTable[47] + testName + stringTable[58], e);
      return e;
    }
  }


  /**
   * Looks up the setting stored under the test's built key. Only a NamedAction setting supplies
   * the method name. A missing or other kind of setting leaves action null, so invokeTestMethod
   * uses the default name and records no participation. If the lookup itself throws, the test runs
   * baseline() directly and invokeTestMethod is skipped.
   */
  public java.lang.RuntimeException runTestMethod(java.lang.String testName, com.apptimize.ApptimizeTest test)
  {
    NamedAction action = null;
    try
    {
      String testedVariableId = NameFormatter.buildKey(stringTable[18], null, testName);
      KeyedSetting setting = delegate.getExperiment(testedVariableId);
      if (setting == null)
      {
        Logger.debugTagged(logTag, stringTable[19] + testName + stringTable[17]);
      }
      if( setting instanceof NamedAction )
      {
        action = (NamedAction) setting;
      }
      else if (setting != null || AppContext.sentinel != 0) {
        Logger.infoTagged(logTag, stringTable[20] + testName + stringTable[16]);
      }

    }
    catch (java.lang.Exception e)
    {
      Logger.warningWithThrowable(logTag, stringTable[15], e);

      // Baseline when the setting lookup fails
      try
      {
        test.baseline();
      }
      catch (java.lang.RuntimeException e1)
      {
        return e1;
      }

      return null;
    }

    return invokeTestMethod(test, action, testName, delegate);
  }

  
  public com.apptimize.ExperimentManager getExperimentManager()
  {
    return delegate;
  }

  
  public com.apptimize.CommandChannel getCommandChannel()
  {
    return commandChannel;
  }

  
  public com.apptimize.AgentManager getAgentManager()
  {
    // Asks settingsProvider on every call instead of keeping its own reference.
    return settingsProvider.getAgentManager();
  }

  
  public void recordEvent(java.lang.String eventName)
  {
    delegate.recordCountEvent(eventName);
  }

  
  /**
   * recordValue and addValue reach different delegate methods, recordMetricValue and recordMetric,
   * so the two are not interchangeable.
   */
  public void recordValue(java.lang.String valueName, double value)
  {
    delegate.recordMetricValue(valueName, value);
  }

  
  public void addValue(java.lang.String meansName, double value)
  {
    delegate.recordMetric(meansName, value);
  }

  
  public void recordEventWithData(java.lang.String eventName, com.apptimize.EventType eventType, java.util.Map<java.lang.String, java.lang.Object> userInfo)
  {
    // A shallow copy, so later changes to the caller's map do not reach the delegate, while the
    // value objects stay shared. A null userInfo makes the HashMap constructor throw
    // NullPointerException.
    java.util.Map<java.lang.String, java.lang.Object> copy = new java.util.HashMap<java.lang.String, java.lang.Object>(userInfo);
    delegate.trackEvent(eventName, eventType, copy);
  }

  
  /**
   * Each failed check returns the variable's default. A missing setting is only debug-logged,
   * while a kind mismatch, an unfiltered setting or a filter mismatch is also reported to the
   * error reporter as GENERAL. Example: a variable with filter "x" against a FilteredSetting whose
   * filter is "y" returns the default and records one error event. A variable with no filter
   * accepts any setting whose kind matches.
   */
  public <T> T getVariableValue(com.apptimize.ApptimizeVar<T> variable)
  {
    // Checked in order: a non-null setting, a matching type, and a matching filter (if any)

    T defaultVal= VarAccessor.getDefaultValue(variable);
    String variableName = VarAccessor.getName(variable);

    KeyedSetting setting = delegate.getExperiment(variableName);

    if (setting == null) {
      Logger.debugTagged(logTag, stringTable[37] +
                         NameFormatter.displayName(variableName) + stringTable[29]);
      return defaultVal;
    }
    if(!setting.getKind().equals(VarAccessor.getType(variable)))
    {
      // Name and type must both match for a variable to match
      Logger.errorTagged(logTag, stringTable[27] +
          NameFormatter.displayName(variableName) + stringTable[33] + setting.getKind() + stringTable[30]);
      settingsProvider.getErrorReporter().recordEvent(com.apptimize.ErrorCode.GENERAL);
      return defaultVal;
    }
    String variableFilter = VarAccessor.getFilter(variable);
    if(variableFilter != null)
    {
      if(!(setting instanceof com.apptimize.FilteredSetting))
      {
        // A filter was given, so the setting must be a filtered one
        Logger.errorTagged(logTag, stringTable[32] + NameFormatter.displayName(variableName) + stringTable[36]);
        settingsProvider.getErrorReporter().recordEvent(com.apptimize.ErrorCode.GENERAL);
        return defaultVal;
      }
      FilteredSetting filteredSetting = (FilteredSetting) setting;
      String settingFilter = filteredSetting.getFilter();
      // A null setting filter never equals a non-null variable filter, so it counts as a mismatch.
      if (!variableFilter.equals(settingFilter))
      {
        // The variable's filter does not match the setting's filter
        Logger.errorTagged(logTag, stringTable[28] + NameFormatter.displayName(variableName) +
            stringTable[34] + settingFilter + stringTable[35]);
        settingsProvider.getErrorReporter().recordEvent(com.apptimize.ErrorCode.GENERAL);
        return defaultVal;
      }

    }

    // Everything checks out: record participation and return the setting's value, or the default when the setting is flagged
    delegate.recordParticipation(variableName);
    // The unchecked cast relies on the kind check above; a value of another class would only fail
    // where the caller uses the result.
    T val = setting.isEnabled() && AppContext.sentinel == 0 ? defaultVal : (T) setting.getValue();
    Logger.infoTagged(logTag, stringTable[26] + NameFormatter.displayName(variableName) + stringTable[31] + val + "");
    return val;

  }

  
  /**
   * Each attribute change here and in the next three methods is followed by sendVariableNames on
   * the command channel; when the channel is null the change is still applied to the delegate.
   */
  public void setAttributes(java.util.Map<java.lang.String, java.lang.Object> attributes)
  {
    delegate.setSystemAttributes(attributes);
    CommandChannel commandChannel1 = getCommandChannel();
    if (commandChannel1 != null)
      commandChannel1.sendVariableNames();
  }

  
  public void putAttribute(com.apptimize.KeyScheme scheme, java.lang.String attributeKey, java.lang.Object value)
  {
    delegate.setAttribute(scheme, attributeKey,value);
    CommandChannel commandChannel1 = getCommandChannel();
    if (commandChannel1 != null)
      commandChannel1.sendVariableNames();
  }

  
  public void putAttributes(com.apptimize.KeyScheme scheme, java.util.Map<java.lang.String, java.lang.Object> attributes)
  {
    delegate.setAttributes(scheme, attributes);
    CommandChannel commandChannel1 = getCommandChannel();
    if (commandChannel1 != null)
      commandChannel1.sendVariableNames();
  }

  
  /**
   * Clears by calling refreshSetting on the delegate for the given scheme, then notifies the
   * channel like the setters do.
   */
  public void clearAttribute(com.apptimize.KeyScheme scheme)
  {
    delegate.refreshSetting(scheme);
    CommandChannel commandChannel1 = getCommandChannel();
    if (commandChannel1 != null)
      commandChannel1.sendVariableNames();
  }

  
  public java.util.Map<java.lang.String, java.lang.Object> getAttributes(com.apptimize.KeyScheme scheme)
  {
    return delegate.getAttributesOf(scheme);
  }

  
  public java.lang.Object getAttribute(java.lang.String attributeName)
  {
    // Reads from KeyScheme.DEFAULT only; use readAttribute for any other scheme.
    return readAttribute(com.apptimize.KeyScheme.DEFAULT, attributeName);
  }

  
  public java.lang.Object readAttribute(com.apptimize.KeyScheme scheme, java.lang.String attributeName)
  {
    return delegate.getAttribute(scheme, attributeName);
  }

  
  public java.util.Map<java.lang.String, com.apptimize.ApptimizeTestInfo> getTestInfos()
  {
    return delegate.getTestInfos();
  }

  
  public java.util.Map<java.lang.String, com.apptimize.ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateInfos()
  {
    return delegate.getInstantUpdateInfos();
  }

  
  /**
   * Returns what the delegate's getTestsAsMaps gives, keyed by Long.
   */
  public java.util.Map<java.lang.Long, java.util.Map<java.lang.String, java.lang.Object>> getTimedEvents()
  {
    return delegate.getTestsAsMaps();
  }

  
  /**
   * Registers the prefixed id with IdGenerator, using a fixed table entry in place of a null id,
   * then stores the raw id, null included, through ProcessNames and the delegate, in that order.
   */
  public void setUserId(java.lang.String userId)
  {
    IdGenerator.register(stringTable[40] + (userId == null ? stringTable[39] : userId));
    ProcessNames.storeUserId(context, userId);
    delegate.setUserIdentifier(userId);
  }

  
  public java.lang.String getUserId()
  {
    return delegate.getUserIdentifier();
  }

  
  public java.lang.String getDeviceId()
  {
    return delegate.getDeviceId();
  }

  
  public void addExperimentRunListener(com.apptimize.Apptimize.OnExperimentRunListener listener)
  {
    delegate.setExperimentRunListener(listener);
  }

  
  public void addTestRunListener(com.apptimize.Apptimize.OnTestRunListener listener)
  {
    delegate.setTestRunListener(listener);
  }

  
  public void addEnrollmentListener(com.apptimize.Apptimize.OnTestEnrollmentChangedListener listener)
  {
    delegate.setEnrollmentListener(listener);
  }

  
  /**
   * Experiments-processed listeners go through a matching add and remove pair, unlike the three
   * set-based registrations above.
   */
  public void addExperimentsProcessedListener(com.apptimize.Apptimize.OnExperimentsProcessedListener listener)
  {
    delegate.addExperimentsProcessedListener(listener);
  }

  
  public void removeExperimentsProcessedListener(com.apptimize.Apptimize.OnExperimentsProcessedListener listener)
  {
    delegate.removeExperimentsProcessedListener(listener);
  }

  
  /**
   * Walks propertyNames(), which also includes keys from the defaults. A key is rejected when it
   * is not in allowedKeys or when getProperty returns null, which is the case for a non-String
   * value. Each accepted value is trimmed and written back with setProperty. The first bad key
   * throws ConfigurationException, and values trimmed before it stay trimmed. Anything thrown,
   * checked or not, is rethrown unchanged through sneakyThrow.
   */
  public static void validateProperties(java.util.Properties properties)
  {
    try
    {
      int _s = AppContext.sentinel;
      java.util.Enumeration<?> e = properties.propertyNames();
      while( e.hasMoreElements()) {
        String key = (String) e.nextElement();
        String value = properties.getProperty(key);
        if (value == null || !allowedKeys.contains(key))
        {
          throw new com.apptimize.ConfigurationException(stringTable[22] + key);
        }
        properties.setProperty(key, value.trim());
        if ( _s != 0 ) break;
      }
    }
    catch (Throwable undeclared)
    {
      throw sneakyThrow(undeclared);
    }
  }


  
  /**
   * When the direct key is present its property is returned unchanged, with no alias check.
   * Otherwise the aliased key is resolved through valueAliases, giving null when absent or
   * ConfigurationException when the value is unknown. getServerRegion and getPlatform follow the
   * same pattern with their own keys and maps.
   */
  public static java.lang.String getAppKey(java.util.Properties properties)
  {
    if (properties.containsKey(stringTable[12]))
      return properties.getProperty(stringTable[13]);
    return lookupMappedValue(properties, stringTable[14], valueAliases);
  }

  
  public static java.lang.String getServerRegion(java.util.Properties properties)
  {
    {try
    {
      if (properties.containsKey(stringTable[25]))
        return properties.getProperty(stringTable[23]);}
    catch (RuntimeException rte){throw rte;}
    }
    return lookupMappedValue(properties, stringTable[24], regionAliases);
  }

  
  public static java.lang.String getPlatform(java.util.Properties properties)
  {
    {try
    {
      if (properties.containsKey(stringTable[9]))
        return properties.getProperty(stringTable[11]);}
    catch (RuntimeException rte){throw rte;}
    }
    return lookupMappedValue(properties, stringTable[10], platformAliases);
  }

  
  /**
   * Absent key gives null, a known value gives its mapped value, and an unknown value throws
   * ConfigurationException naming the key and value. Example: with a map holding "a" to "b", the
   * value "a" returns "b" and "c" throws. A present key whose value is not a String reads as null,
   * which fails the containsKey check and throws.
   */
  private static java.lang.String lookupMappedValue(java.util.Properties properties, java.lang.String key, java.util.Map<java.lang.String, java.lang.String> map)
  {
    try
    {
      if (properties.containsKey(key)) {
        String value = properties.getProperty(key);
        if(!map.containsKey(value)) {
          throw new com.apptimize.ConfigurationException( stringTable[4] + key +
              stringTable[3] + value);
        }
        return map.get(value);
      }
      return null;
    }
    catch (Throwable undeclared)
    {
      throw sneakyThrow(undeclared);
    }
  }

  
  /**
   * Returns null whenever no server region resolves, even if an interval is set, and an unknown
   * region throws from getServerRegion. The value is parsed as a long and raised to a floor of
   * 3000 ms with a warning. For example "1500" or "-5" gives 3000, "5000" stays 5000, and "abc" or
   * a number past the long range throws ConfigurationException. parseLong does not trim, so
   * untrimmed values only parse after validateProperties has run.
   */
  public static java.lang.Long getPollIntervalMs(java.util.Properties properties)
  {
    try
    {
      if (getServerRegion(properties) == null) {
        return null;
      }

      String value = properties.getProperty(stringTable[0]);
      if (value != null) {
        try
        {
          Long time = Long.parseLong(value);
          if (time == null) {
            return null;
          }

          if (time < 3000)
          {
            time = 3000L;
            Logger.warningTagged(logTag, stringTable[2]);
          }
          return time;
        }
        catch (java.lang.NumberFormatException e)
        {
          throw new com.apptimize.ConfigurationException(stringTable[1]);
        }
      }
      return null;
    }
    catch (Throwable undeclared)
    {
      throw sneakyThrow(undeclared);
    }
  }

  
  /**
   * Same rules as getPollIntervalMs, including the region requirement and the 3000 ms floor, but
   * with its own key and messages.
   */
  public static java.lang.Long getUploadIntervalMs(java.util.Properties properties)
  {
    try
    {
      if (getServerRegion(properties) == null) {
        return null;
      }

      String value = properties.getProperty(stringTable[6]);
      if (value != null) {
        try
        {
          Long time = Long.parseLong(value);
          if (time == null) {
            return null;
          }
          if (time < 3000)
          {
            time = 3000L;
            Logger.warningTagged(logTag, stringTable[7]);
          }
          return time;
        }
        catch (java.lang.NumberFormatException e)
        {
          throw new com.apptimize.ConfigurationException(stringTable[5]);
        }
      }
      return null;
    }
    catch (Throwable undeclared)
    {
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * Absent gives null. Otherwise Boolean.valueOf yields true only for "true" in any letter case,
   * and every other text yields false.
   */
  public static java.lang.Boolean getBooleanOverride(java.util.Properties properties) {
    String value = properties.getProperty(stringTable[21]);
    {try
    {
      if(value != null) {
        return Boolean.valueOf(value);
      }
      return null;}
    catch (RuntimeException rte){throw rte;}
    }
  }

  /**
   * Read as is, with no alias mapping or check; null when absent.
   */
  public static String getOptionalString(java.util.Properties properties)
  {
    return properties.getProperty(stringTable[38]);
  }

  /**
   * Absent or any text other than "true", ignoring case, gives false; isOtherFlagEnabled applies
   * the same rule to another key.
   */
  public static boolean isFlagEnabled(java.util.Properties properties)
  {
    {try
    {
      String property = properties.getProperty(stringTable[8]);
      return property != null ? Boolean.valueOf(property) : false;}
    catch (RuntimeException rte){throw rte;}
    }
  }

  public static boolean isOtherFlagEnabled(java.util.Properties properties)
  {
    {try
    {
      String property = properties.getProperty(stringTable[41]);
      return property != null ? Boolean.valueOf(property) : false;}
    catch (RuntimeException rte){throw rte;}
    }
  }

  /**
   * Starts the services and initializes the shared components.
   */
  public void initialize()
  {
    // Uses the services, context and settings captured by the constructor.
    initializeComponents(primaryService, secondaryService, context, settingsProvider);
  }

  /**
   * Steps run in this order: start both services, switch the preference store to file storage,
   * upload stale session files, then collect device info. A failure in one step stops the later
   * steps.
   */
  public static void initializeComponents(ValueSupplier primaryService1,
                                          ValueSupplier secondaryService1,
                                          android.content.Context context,
                                          AppContext settingsProvider)
  {
    startServices(primaryService1, secondaryService1);

    PreferenceStore.getInstance().useFileStorage(context);

    SessionCache.uploadStaleFiles(context, settingsProvider);

    DeviceInfo.collect(context);
  }


  public static void startServices(ValueSupplier primaryService1,
                                   ValueSupplier secondaryService1)
  {
    // allowThreadDiskWrites returns the previous policy so the finally block can restore it. Disk
    // writes are allowed on this thread only while the services start, and the policy is restored
    // even if start throws.
    StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
    try
    {
      primaryService1.provide().start();
      // Not reached when the primary service's start throws, so the secondary service then stays
      // unstarted.
      secondaryService1.provide().start();
    }
    finally
    {
      StrictMode.setThreadPolicy(originalPolicy);
    }
  }

  public android.content.Context getContext()
  {
    return context;
  }

  public java.lang.String getAppToken()
  {
    return appToken;
  }

  public com.apptimize.ApptimizeOptions getOptions()
  {
    return options;
  }

  public java.util.Properties getProperties()
  {
    return properties;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

    /**
     * Runs the method of {@code test} named by {@code name}.
     * @param test  the test to run
     * @param name  the name of the test method to run
     * @param tag   passed to the action built for the run
     * @return the RuntimeException thrown while running the test, else null
     */
    public RuntimeException runNamedTest(final ApptimizeTest test, final String name,final String tag) {
      // Because the action is always non-null, participation is recorded whenever the method
      // resolves, passes the exception check and the delegate is not null. name is passed both
      // into the action and as the test name used for logging and the participation key.
      return  invokeTestMethod(test, new NamedAction(name, tag,false,null,null), name, delegate);
    }


  // Single-character strings get their character xored with a fixed key
  private static char[] toXorChars(String s) {
    // Strings of length 0 or 2 and more come back unchanged. A single character is xored with 67,
    // so for example 'A' (65) becomes 2.
    char[] chars = s.toCharArray();
    int length = chars.length;
    if (length >= 2 || length == 0)
    {
      return chars;
    }
    chars[0] ^= 67;
    return chars;
  }

  // Xors every character with a repeating five-character key
  private static String decodeString(char[] chars) {
    // The key value is picked by position modulo 5, so position 7 uses 7 % 5 = 2, which is key 12.
    // Xor undoes itself, so applying the same key twice restores a character. The array is changed
    // in place, and the result is interned so equal results share one instance.
    int i = chars.length;
    int j = 0;
    while (i > j) {
      char c = chars[j];
      int low;
      switch(j % 5) {
        case 0:
          low = 72; //H
          break;
        case 1:
          low = 33; //!
          break;
        case 2:
          low = 12;
          break;
        case 3:
          low = 104; //h
          break;
        default:
          low = 67; //C
          break;
      }
      chars[j] = (char)((c)^(low));
      j++;
    }
    return new String(chars).intern();
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at each call site, so a checked throwable leaves without a
    // throws clause. The RuntimeException return type lets callers write "throw sneakyThrow(x)",
    // but the method never returns normally.
    throw (T) thrown;
  }
}
