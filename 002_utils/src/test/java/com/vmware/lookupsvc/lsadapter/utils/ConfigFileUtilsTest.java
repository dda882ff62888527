/*
 * Checks that properties written by storeProperties read back equal through loadLsProperties,
 * which takes the file path from a map entry, and which exception each failure gives.
 */
package com.vmware.lookupsvc.lsadapter.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.lookupsvc.lsadapter.LsException;

import java.io.File;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigFileUtilsTest {

   /**
    * JUnit supplies a fresh temporary folder for each test, so files written here never meet
    * across tests.
    */
   @TempDir
   File dir;

   @Test
   void storesAndLoadsTheLsProperties() throws Exception {
      Properties props = new Properties();
      props.setProperty("ldap.url", "ldap://localhost:3890");
      File file = ConfigFileUtils.storeProperties(new File(dir, "ls.properties"), props);

      Properties loaded = ConfigFileUtils.loadLsProperties(
            Map.of(ConfigFileUtils.PROPERTY_LS_CONFIG_FILE_PATH, file.getPath()));
      assertEquals(props, loaded);
   }

   @Test
   void missingPathOrFileGivesLsException() {
      // With no path entry at all, loading fails with LsException.
      assertThrows(LsException.class, () -> ConfigFileUtils.loadLsProperties(Map.of()));

      // A path to a file that doesn't exist also gives LsException, here carrying an
      // IllegalArgumentException as its cause, while loadProperties itself throws that exception
      // directly.
      LsException e = assertThrows(LsException.class, () -> ConfigFileUtils.loadLsProperties(
            Map.of(ConfigFileUtils.PROPERTY_LS_CONFIG_FILE_PATH, new File(dir, "none").getPath())));
      assertInstanceOf(IllegalArgumentException.class, e.getCause());
      // A directory exists but can't be read as a properties file.
      assertThrows(IllegalArgumentException.class, () -> ConfigFileUtils.loadProperties(dir));
      assertThrows(IllegalArgumentException.class, () -> ConfigFileUtils.loadProperties(null));
   }
}
