// Generator "Element List": writes the names of the current project's elements into elements.txt
// in the generator's output location. "generator" and "preferences" are set by MacroGenerator.

function generateContentList() {
  var project = Packages.com.ixleria.workspace.project.api.PM.PM.getCurrentProject();
  generator.addGeneratedContent(new Packages.com.ixleria.designer.platform.generate.api.GeneratedContent(
      generator, "Element List", "elements.txt", "", "text/plain", project, null));
}

function generate() {
  var project = Packages.com.ixleria.workspace.project.api.PM.PM.getCurrentProject();
  var entities = Packages.com.ixleria.designer.platform.model.api.MM.MM.getProjectEntities(project);
  var dir = new java.io.File(preferences.get("outputLocation"));
  var contents = generator.getContentList();
  for (var i = 0; i < contents.size(); i++) {
    var content = contents.get(i);
    var file = new java.io.File(dir, content.getFileName());
    var preference = content.getWritePreference();
    if (preference == "doNotGenerate" || (preference == "ifNotExist" && file.exists())) {
      continue;
    }
    dir.mkdirs();
    var out = new java.io.PrintWriter(new java.io.OutputStreamWriter(new java.io.FileOutputStream(file), "UTF-8"));
    for (var j = 0; entities != null && j < entities.size(); j++) {
      var entity = entities.get(j);
      if (entity instanceof Packages.com.ixleria.designer.platform.model.api.ModelElement) {
        out.println(entity.getName());
      }
    }
    out.close();
  }
}
