// Writes each content under the output location as its write preference allows.
var contents = generator.getContentList();
for (var i = 0; i < contents.size(); i++) {
  var content = contents.get(i);
  var file = new java.io.File(preferences.get("outputLocation"), content.getFullPath());
  var preference = String(content.getWritePreference());
  if (preference == "doNotGenerate" || (preference == "ifNotExist" && file.exists())) continue;
  if (generationManager.fireContentWillBeGenerated(content) < 0) continue;
  file.getParentFile().mkdirs();
  var out = new java.io.FileWriter(file);
  out.write(String(content.getContent()));
  out.close();
  generationManager.fireContentHasBeenGenerated(content);
}
