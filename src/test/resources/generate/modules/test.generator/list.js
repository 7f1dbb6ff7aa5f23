// One file per input name; the "sub" input goes below a folder.
var inputs = ["a", "sub", "c"];
for (var i = 0; i < inputs.length; i++) {
  var path = inputs[i] == "sub" ? "sub" : null;
  generator.addGeneratedContent(new Packages.com.ixleria.designer.platform.generate.api.GeneratedContent(
    generator, inputs[i] + ".txt", path, "text/plain", inputs[i], "content of " + inputs[i]));
}
